/*
 * Shows a list of actions for one contact, each row a glyph and a label read from a JSON array,
 * and on a tap runs the action named by the row's "type": dial, SMS, email, a copy dialog, adding
 * to the device address book, or opening a chat. The copy action builds a second list of label and
 * value pairs and shows it in an AlertDialog through the nested ContactCopyAdapter, whose rows
 * copy their value to the clipboard or dial it. The logged-in account is loaded in the background
 * when the adapter is built. Calls and SMS then compare that account with the contact and send a
 * last-contact update through the service. The office number lives in the companion, so every
 * instance shares it, and it must be set before the "book" action for a work phone to be added.
 */
package gable.sto.adaarchitecture.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatActivity
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAChatGroupListener
import gable.sto.adacore.callback.ADAFindChatGroupListener
import gable.sto.adacore.db.ADAChatGroup
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAUser
import gable.sto.adacore.db.ADAUserTheme

import org.json.JSONArray
import org.json.JSONObject

/**
 * myDataSet holds the action rows this adapter binds, user is the contact every action targets,
 * and listData holds the label and value pairs used only by the copy dialog.
 */
class DialogContactUserActionAdapter(val context: Context, private val myDataSet: JSONArray, val user: ADAContactUser, val listData: JSONArray) : RecyclerView.Adapter<DialogContactUserActionAdapter.ViewHolder>() {

    companion object{
        /**
         * Null means the "book" action adds no work phone row.
         */
        var officeMobile : String ?= null

    }

    // Instance access to the shared office number kept in the companion
    var officeMobile: String?
        get() = Companion.officeMobile
        set(value) {
            Companion.officeMobile = value
        }

    /**
     * Used for the login lookup, the theme lookup is done through a separate ADA, and the chat and
     * last-contact service calls go through this one.
     */
    val ada = ADA(context)
    /**
     * Stays null until the background lookup in init assigns it; while it is null,
     * updateLastContact does nothing.
     */
    var myAccount : ADAUser?= null

    init {
        // A tap that arrives before this runnable finishes sees myAccount as null, so no
        // last-contact update is sent for it.
        AsyncTask.execute {
            myAccount = ada.isUserLogin()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewIcon = itemView.findViewById(R.id.textViewIcon) as TextView
        var textViewAction = itemView.findViewById(R.id.textViewAction) as TextView
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_item_contact_action, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return myDataSet.length()
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = myDataSet.getJSONObject(position)
        // The text is set only when all three keys are present; otherwise the holder's views are
        // left as they were.
        if(item.has("icon")  && item.has("action") && item.has("type")){
            holder.textViewIcon.text = item.getString("icon")
            holder.textViewAction.text = item.getString("action")
        }

        // The icon string is drawn with the FontAwesome font, so it is shown as a glyph rather
        // than as words.
        FontHelper.setFontAwesome(context, holder.textViewIcon)
        FontHelper.setFontRegular(context, holder.textViewAction)

        // The item captured here is the one bound at this position, and a type that matches no
        // branch does nothing on tap.
        holder.itemView.setOnClickListener {
            when(item.getString("type")){
                "call" ->{
                    CallerHelper.callToDialer(context, item.getString("data"))
                    // Only calls and SMS, plus "phone" rows in the copy dialog, record a last
                    // contact.
                    updateLastContact()
                }
                "sms" ->{
                    CallerHelper.smsToDialer(context, item.getString("data"))
                    updateLastContact()
                }
                "email" ->{
                    if(item.has("data")){
                        // Uri.fromParts puts the address in the scheme-specific part, which gives
                        // a mailto URI that only email apps handle.
                        val mIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", item.getString("data"), null))
                        context.startActivity(mIntent)
                    }
                }
                "copy" ->{
                    // The name language follows the app's language setting, the same rule the
                    // "book" action uses.
                    val fullname = if(LanguageHelper.isThaiLanguage(context)){
                        "${user.firstNameTH} ${user.lastNameTH}"
                    }else{
                        "${user.firstNameEN} ${user.lastNameEN}"
                    }

                    // The rows are the full name, then each listData entry with a non-blank label,
                    // then a combined "copy all" row. For example, with listData [{label:"Mobile",
                    // value:"081"}, {label:" ", value:"x"}] the combined text is "Fullname\nA
                    // B\nMobile\n081\n".
                    val arrayList = JSONArray()
                    val stringBuffer = StringBuffer()
                    arrayList.put(JSONObject().put("label", "Fullname").put("value", fullname))
                    stringBuffer.append("Fullname\n${fullname}\n")
                    for(i in 0 until listData.length()){
                        val obj = listData.getJSONObject(i)
                        val lb = obj.getString("label")
                        val vl = obj.getString("value")
                        // Blank-label entries are left out of both the list and the combined text.
                        // Kept entries are added as the same objects, so any "type" key they carry
                        // reaches ContactCopyAdapter.
                        if(lb.trim().toString() != ""){
                            arrayList.put(obj)
                            stringBuffer.append("${lb}\n${vl}\n")
                        }
                    }
                    // This row has no "type", so tapping it copies the whole combined text.
                    arrayList.put(JSONObject().put("label", context.getString(R.string.label_copy_all)).put("value", stringBuffer.toString()))
                    // No parent is passed because the dialog becomes the root of this view.
                    val dialogView = LayoutInflater.from(context).inflate(R.layout.custom_item_copy_recyclerview, null)

                    val recyclerView = dialogView.findViewById<View>(R.id.recyclerView) as RecyclerView
                    // The theme is read on a background thread, and the adapter and layout manager
                    // are then attached on the main thread after the dialog may already be showing;
                    // with a null theme the list stays empty.
                    AsyncTask.execute {
                        val theme = ADA(context).theme ?: return@execute
                        recyclerView.post {
                            // Passing this adapter lets "phone" rows in the copy list record the
                            // last contact through updateLastContact.
                            val adapter = ContactCopyAdapter(context, arrayList, theme, this, user)
                            // A fresh dialog view is inflated for each copy tap, so each
                            // RecyclerView gets just one divider.
                            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL))
                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                            recyclerView.adapter = adapter
                        }
                    }

                    val builder = AlertDialog.Builder(context)
                        .setView(dialogView)
                        .setTitle(context.getString(R.string.label_choose_copy))
                        .setNegativeButton(context.getString(R.string.label_cancel_send_picture), null)
                    // getButton returns the button only after show() has built the dialog, so this
                    // order is needed.
                    val mAlertDialog = builder.show()
                    mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                        mAlertDialog.dismiss()
                    }
                }
                "book" ->{
                    // Both permissions must be granted; if either is missing, the else branch asks
                    // for them and no contact screen opens on this tap.
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_CONTACTS
                        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.WRITE_CONTACTS
                        ) == PackageManager.PERMISSION_GRANTED ) {
                        // Missing keys become empty strings, so a row with no names gives a
                        // contact name of a single space.
                        val firstname = if (item.has("name_th")) item.getString("name_th") else ""
                        val firstname_eng = if (item.has("name_en")) item.getString("name_en") else ""
                        val lastname = if (item.has("lastname_th")) item.getString("lastname_th") else ""
                        val lastname_eng = if (item.has("lastname_en")) item.getString("lastname_en") else ""
                        val mobile = if (item.has("mobile")) item.getString("mobile") else ""
                        val email = if (item.has("email")) item.getString("email") else ""
                        // Read from the shared companion, so a value set by any instance applies
                        // here.
                        val phone = officeMobile

                        // These ContentValues rows go through Insert.DATA, which lets each number
                        // carry its own phone type.
                        val contacts = ArrayList<ContentValues>()
                        val intentContact = Intent(ContactsContract.Intents.Insert.ACTION)
                        intentContact.type = ContactsContract.Contacts.CONTENT_TYPE
                        if(LanguageHelper.isThaiLanguage(context)){
                            intentContact.putExtra(ContactsContract.Intents.Insert.NAME, "${firstname} ${lastname}")
                        }else{
                            intentContact.putExtra(ContactsContract.Intents.Insert.NAME, "${firstname_eng} ${lastname_eng}")
                        }

                        var number = ContentValues()
                        number.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        number.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                        // DATA2 is the column that Phone.TYPE refers to, so this marks the number
                        // as mobile.
                        number.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        contacts.add(number)

                        // A work number row is added only when an office number has been set.
                        if (phone != null) {
                            number = ContentValues()
                            number.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            number.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                            number.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                            contacts.add(number)
                        }

                        intentContact.putExtra(ContactsContract.Intents.Insert.PHONE, mobile)
                        intentContact.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                        intentContact.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contacts)
                        context.startActivity(intentContact)
                    }else{
                        // This needs an Activity context, or the cast fails; the tap must be
                        // repeated after the user grants the permissions.
                        ActivityCompat.requestPermissions(
                            (context as Activity), arrayOf(
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS
                            ), 99
                        )
                    }
                }
                "chat" ->{
                    // The loading dialog is shown before the lookup, and each onSuccess and
                    // onException path below dismisses it.
                    DialogHelper(context).let { dialog ->
                        dialog.loadingDialog()
                        val service = ada.service
                        service?.let {
                            // An existing room is looked for first, and a private chat is created
                            // only when none is found.
                            it.findChatRoom(user, object: ADAFindChatGroupListener {
                                override fun onException(e: Exception?) {
                                    dialog.dismissDialog()
                                    e?.printStackTrace()
                                }

                                override fun onSuccess(groupChat: ADAChatGroup?) {
                                    dialog.dismissDialog()
                                    // The found group is passed to WebChatActivity as a
                                    // Serializable under the key "chatgroup".
                                    if(groupChat !== null){
                                        val intent = Intent(context, WebChatActivity::class.java)
                                        val bundle = Bundle()
                                        bundle.putSerializable("chatgroup", groupChat)
                                        intent.putExtras(bundle)
                                        context.startActivity(intent)
                                    }else{
                                        // The loading dialog is shown again for the create step,
                                        // after the lookup dismissed it.
                                        dialog.loadingDialog()
                                        ada.service?.let {
                                            it.createPrivateChat(user, object: ADAChatGroupListener {
                                                override fun onException(e: Exception?) {
                                                    dialog.dismissDialog()
                                                    e?.printStackTrace()
                                                }

                                                override fun onSuccess(groupChat: MutableList<ADAChatGroup>?) {
                                                    // Only the first returned group is opened; a null or
                                                    // empty list opens nothing, but the loading dialog
                                                    // is still dismissed.
                                                    if(groupChat !== null){
                                                        if(groupChat.isNotEmpty()){
                                                            val intent = Intent(context, WebChatActivity::class.java)
                                                            val bundle = Bundle()
                                                            bundle.putSerializable("chatgroup", groupChat[0])
                                                            intent.putExtras(bundle)
                                                            context.startActivity(intent)
                                                        }
                                                    }
                                                    dialog.dismissDialog()
                                                }

                                                // Cached groups are ignored, and the loading dialog
                                                // stays until onSuccess or onException runs.
                                                override fun onCache(groups: MutableList<ADAChatGroup>?) {

                                                }
                                            })
                                        }
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Skipped while the account is unknown, and also when the contact is the logged-in user,
     * meaning both usid and userGroup match. For example, usid 5 in group A compared with contact
     * 5 in group B still sends an update.
     */
    private fun updateLastContact(){
        if(myAccount !== null && user !== null){
            if(myAccount!!.usid != user.userID || myAccount!!.userGroup != user.userGroup){
                AsyncTask.execute {
                    // Runs off the main thread because it calls the service directly; nothing is
                    // updated if the service is absent.
                    ada.service?.updateLastContact(user)
                }
            }
        }
    }

    /**
     * Lists label and value rows with labels in the theme colour. A row with no "type" copies its
     * value on tap, a "phone" row dials it and records the last contact through actionAdapter, and
     * any other type does nothing.
     */
    class ContactCopyAdapter(var context: Context, var data: JSONArray, var theme: ADAUserTheme, var actionAdapter: DialogContactUserActionAdapter, var user: ADAContactUser) : RecyclerView.Adapter<ContactCopyAdapter.ViewHolder>() {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvLabel: TextView = itemView.findViewById(R.id.label)
            val tvData: TextView = itemView.findViewById(R.id.data)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.custom_item_copy_contact, parent, false)
            return ViewHolder(view)
        }
        override fun getItemCount(): Int {
            return data.length()
        }
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val obj = data.getJSONObject(position)
            val label = obj.getString("label")
            val value = obj.getString("value")
            holder.tvLabel.text = label
            holder.tvData.text = value
            // bgColor must be in a format that Color.parseColor accepts, such as "#RRGGBB", or
            // binding throws IllegalArgumentException.
            holder.tvLabel.setTextColor(Color.parseColor(theme.bgColor))
            FontHelper.setFontBold(context, holder.tvLabel)
            FontHelper.setFontRegular(context, holder.tvData)
            // The type is read once at bind time, so the click listener uses the value from this
            // row.
            val type: String? = if(obj.has("type")) obj.getString("type") else null
            holder.itemView.setOnClickListener {
                if(type == null){
                    // The safe call means no clip is set when the service lookup returns null, but
                    // the toast still shows.
                    val clipboard: ClipboardManager? = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText("text", value)
                    clipboard?.setPrimaryClip(clip)
                    val toast = Toast.makeText(context, context.getString(R.string.label_copied_to_clipboard), Toast.LENGTH_LONG)
                    toast.show()
                }else if(type == "phone"){
                    // The value is dialed as it is, and the last contact is then recorded under
                    // the same rules as the call action.
                    CallerHelper.callToDialer(context, value)
                    actionAdapter.updateLastContact()
                }
            }
        }
    }
}
