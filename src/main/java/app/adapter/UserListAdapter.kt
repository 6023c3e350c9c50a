/*
 * Shows the user's records as a list: each Rse in users fills one item_person_list row through
 * ItemPersonListBinding, and a tap on a row opens that record's page in WVAct, passing the address
 * as the URL extra.
 */
package app.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemPersonListBinding
import com.taltanor.DataBinderMapperImpl
import com.taltanor.R
import com.taltanor.model.Rse
import com.taltanor.ui.activity.PLAct
import com.taltanor.ui.activity.WVAct

/** The records list: one item_person_list row a record; a tap opens the record's page in WVAct. */
class UserListAdapter(private val activity: PLAct, private val users: ArrayList<Rse>) :
    RecyclerView.Adapter<UserListAdapter.Holder>() {

    class Holder(val binding: ItemPersonListBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_person_list, parent, false)
        /**
         * The row is inflated against parent without being attached, since RecyclerView attaches
         * it itself, and the mapper's binding for that layout is cast to ItemPersonListBinding.
         */
        return Holder(DataBinderMapperImpl().getBinding(view, R.layout.item_person_list) as ItemPersonListBinding)
    }

    override fun getItemCount() = users.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = users[position]
        holder.binding.applicant.text = record.appt_name
        holder.binding.formName.text = record.formname
        holder.binding.fileNumber.text = record.sfileno
        holder.binding.formStatus.text = record.form_status
        holder.binding.root.setOnClickListener {
            // The address is the base_url string followed by records/ and the file number, so
            // sfileno "42" ends in records/42. The listener is set again on each bind, so a
            // recycled row opens its current record.
            val url = activity.getString(R.string.base_url) + "records/" + record.sfileno
            activity.startActivity(Intent(activity, WVAct::class.java).putExtra("URL", url))
        }
    }
}
