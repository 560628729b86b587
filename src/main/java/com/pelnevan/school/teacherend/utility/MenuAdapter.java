/*
 * Shows menu entries as buttons in a RecyclerView, each with its title and an icon drawn above the
 * text, and reports taps to a MenuButtonListener by adapter position. Each holder sets itself as
 * its button's click listener once, when it is created, so rebinding only changes the text and
 * icon.
 */
package com.pelnevan.school.teacherend.utility;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevan.school.teacherend.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    List<MenuItem> menuItems;
    Context context;
    MenuButtonListener listener;
    public MenuAdapter(List<MenuItem> items, Context context, MenuButtonListener listener){
        menuItems = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        holder.menuButton.setText(menuItems.get(position).getTitle());
        // getIcon is used as a drawable resource id; the icon becomes the top compound drawable at
        // its intrinsic size.
        holder.menuButton.setCompoundDrawablesWithIntrinsicBounds(null
                , context.getResources().getDrawable(menuItems.get(position).getIcon())
                , null, null);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Button menuButton;
        MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            menuButton = (Button) itemView.findViewById(R.id.btn_menu);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a layout change, and
            // the listener receives that value unchanged.
            listener.onMenuButtonClick(getAdapterPosition());
        }
    }
}
