package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a list of items; a tap on a row calls onItemClickListener with the item and its
 * position.
 */
abstract class ItemListAdapter<T>(var items: ArrayList<T>) : RecyclerView.Adapter<ItemListAdapter.ItemViewHolder<T>>() {

    @JvmField
    var onItemClickListener: ((T, Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) {
        val item = items[position]
        holder.bind(item, position)
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(item, holder.adapterPosition) }
    }

    /** A row view; bind fills it. */
    abstract class ItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, position: Int)
    }
}
