/*
 * Immutable value carrying a toolbar title, subtitle and int icon together.
 */
package newsapp.shared.items;

public class ToolbarEvent {
    public final String title, subtitle;
    public final int icon;

    public ToolbarEvent(String title, String subtitle, int icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
