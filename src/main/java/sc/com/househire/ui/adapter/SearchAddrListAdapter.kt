package sc.com.househire.ui.adapter

import android.content.Context
import android.widget.RadioButton
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import sc.com.househire.R

/** The map picker's places: title and address, with the radio of the selected row checked. */
class SearchAddrListAdapter(context: Context) : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_search_addr) {
    var selected = -1

    override fun convert(holder: BaseViewHolder, item: PoiItem) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_snippet, item.snippet)
        holder.getView<RadioButton>(R.id.rb).isChecked = holder.adapterPosition == selected
    }
}
