package com.quavonix.adapters;

/**
 * The views of one cell, looked up once by SectionedAdapter.createViewHolder and kept with the
 * cell for later binds.
 */
public interface ViewHolder {
}
