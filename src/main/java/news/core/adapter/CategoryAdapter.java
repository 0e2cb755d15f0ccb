/*
 * Shows each category's name in a row and marks one position through the TextView's selected
 * state. The starting value -1 matches no row, so none is marked.
 */
package news.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalia.tanzanews.R;

import java.util.ArrayList;

import news.core.item.CategoryItem;

/**
 * Category names, the selected one highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    private final ArrayList<CategoryItem> list;
    private int selectedPosition = -1;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, since both the previously selected row and the new one change how
        // they look.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(list.get(position).getName());
        // Each row sets the flag on every bind, so a recycled view that was selected gets cleared.
        holder.name.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_category);
        }
    }
}
