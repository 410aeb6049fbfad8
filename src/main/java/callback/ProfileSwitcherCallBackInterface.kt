package callback

/** Receives the profile the user picks in the profile switcher. */
interface ProfileSwitcherCallBackInterface {
    fun selectPersonal()
    fun selectBusiness()
}
