/*
 * Fills the given Branch object in place with the referral's identifier, title, description and
 * credit metadata, then asks Branch for a short link. The share intent is built and the chooser
 * started only inside that link callback, so nothing appears until Branch answers. The object
 * passed in keeps these values afterwards.
 */
package share

import android.app.Activity
import android.content.Intent
import com.lordedex.api.impl.responses.Customer
import com.toyotaconnected.share.R
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties

/**
 * Shares a refer-a-friend invite: a Branch referral link naming the referring customer, sent with
 * the invite text through the share sheet. Without a link (Branch has no session) the text goes
 * alone.
 */
object ShareInviteHelper {

    fun share(
        activity: Activity,
        branchUniversalObject: BranchUniversalObject,
        referrerCreditAmount: String,
        refereeCreditAmount: String,
        displayName: String,
        loggedInCustomer: Customer
    ) {
        val title = activity.getString(R.string.refer_a_friend_share_title, displayName)
        // The message names the referrer and the friend's credit; the referrer's own credit
        // travels only as link metadata.
        val message = activity.getString(R.string.refer_a_friend_share_message, displayName, refereeCreditAmount)
        branchUniversalObject
            .setCanonicalIdentifier("referral/${loggedInCustomer.id}")
            .setTitle(title)
            .setContentDescription(message)
            .addContentMetadata("referrer_id", loggedInCustomer.id.toString())
            .addContentMetadata("referrer_credit", referrerCreditAmount)
            .addContentMetadata("referee_credit", refereeCreditAmount)
        val linkProperties = LinkProperties().setFeature("referral").setChannel("app")
        // A null or empty url sends the message alone; otherwise the url follows the message after
        // one space.
        branchUniversalObject.generateShortUrl(activity, linkProperties) { url, _ ->
            val text = if (url.isNullOrEmpty()) message else "$message $url"
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivity(Intent.createChooser(send, title))
        }
    }
}
