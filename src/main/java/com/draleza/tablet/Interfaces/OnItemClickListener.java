package com.draleza.tablet.Interfaces;

public interface OnItemClickListener
{
    /**
     * Called when an item is selected.
     *
     * @param position the position of the item selected.
     */
    void itemClicked(int position);
}
