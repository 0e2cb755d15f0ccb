/*
 * Immutable pair of a category id and its name, both set at construction.
 */
package news.core.item;

public class CategoryItem {
    private final String id, name;

    public CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
