/*
 * A sealed hierarchy of three upgrade outcomes, so a when over it needs no else branch.
 */
package com.lordedex.api.interfaces.models

sealed class AppUpgradeRequirement {

  object None : AppUpgradeRequirement()
  data class Suggested(val message: String, val url: String) : AppUpgradeRequirement()
  data class Required(val message: String, val url: String) : AppUpgradeRequirement()
}
