/*
 * Opens the web chat for a chat group or a bot event by hosting WebChatFragment over the whole
 * content area. The group and event ids from the intent extras go to the fragment through
 * newInstance. The feature, renamed to the group name when a group is passed, goes in as the
 * fragment's argument bundle for its toolbar. With an event, back closes the screen; otherwise
 * back is handed to the fragment so the page can step back first.
 */
package gable.sto.adaarchitecture.ui.contact.subchat

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gable.sto.adaarchitecture.R
import gable.sto.adacore.db.ADAChatGroup
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.db.ADAFeature

class WebChatActivity : AppCompatActivity() {

    private var fragment : WebChatFragment? = null
    private var chatEvent : ADAChatGroupEvent? = null
    private var feature : ADAFeature? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_chat)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val chatGroup = intent.extras?.get("chatgroup") as? ADAChatGroup
        feature = intent.extras?.get("feature") as? ADAFeature
        chatEvent = intent.extras?.get("chatEvent") as? ADAChatGroupEvent

        // newInstance stores the ids in fragment properties rather than arguments, so replacing
        // fragment.arguments below does not lose them.
        fragment = WebChatFragment.newInstance(chatGroup?.id, chatEvent?.id)

        // A blank feature is created so the fragment gets a non-null feature and therefore shows
        // its toolbar.
        if (feature == null) {
            feature = ADAFeature()
        }
        if (chatGroup != null) {
            feature?.name = chatGroup.groupName
            feature?.nameTH = chatGroup.groupName
        }

        val bundle = Bundle()
        bundle.putSerializable("chatgroup", feature)
        fragment?.arguments = bundle

        setFragment(fragment!!)
    }

    override fun onBackPressed() {
        Log.d("POM","WebChatActivity onBackPressed")
        if(chatEvent != null) {
            finish()
        } else {
            fragment?.webChatBackPressed(feature)
        }
    }

    protected fun setFragment(fragment: Fragment) {
        val fragmentManager = this.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(android.R.id.content, fragment) // Note: android.R.id.content is used when you don't have a container in the view yet
        transaction.commit()
    }

}
