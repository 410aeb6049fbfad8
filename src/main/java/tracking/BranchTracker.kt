package tracking

import io.branch.referral.Branch

/** Tells Branch (attribution of invites and links) that the customer completed [action]. */
object BranchTracker {
    fun logEvent(branch: Branch, action: String) {
        branch.userCompletedAction(action)
    }
}
