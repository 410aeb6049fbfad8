package com.lordedex.api.impl.networking

import android.app.Application
import android.content.Context
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.data.network.managers.CustomerManager
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.domain.verification.IdentityVerificationRepository
import com.lordedex.api.impl.networking.repository.GeofencesRepository
import com.lordedex.api.impl.networking.repository.PaymentRepository
import com.lordedex.api.impl.networking.repository.PromoCodeRepository
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.toRequest
import com.lordedex.api.impl.utils.AuthenticationUtils
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.utils.RequestBuilder
import com.lordedex.api.utils.RequestBuilderEmpty
import com.lordedex.api.utils.action
import com.lordedex.api.utils.catch
import com.lordedex.api.utils.complete
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.ServerException
import java.net.HttpURLConnection
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal open class LordedexImpl : NetworkingBaseImpl<RetrofitCalls>(), Lordedex {

  internal val applicationContext: Application

  private val authenticationUtils: AuthenticationUtils
  private val analyticsHandler: AnalyticsHandler
  private val createAsyncRequestFactory: CreateAsyncRequestFactory
  private val locationUtil: LocationUtil
  private val lordedexScope: CoroutineScope
  private val marketRepository: MarketRepository
  private val promoCodeRepository: PromoCodeRepository
  private val paymentRepository: PaymentRepository
  private val identityVerificationRepository: IdentityVerificationRepository
  private val geofencesRepository: GeofencesRepository

  private val authenticationManager: AuthenticationManager
  private val customerManager: CustomerManager

  /**
   * These are the HTTP status codes compared against ServerException.httpErrorCode in create():
   * 401, 403 and 500.
   */
  enum class HttpResponse(val code: Int) {
  UNAUTHORIZED(HttpURLConnection.HTTP_UNAUTHORIZED),
  FORBIDDEN(HttpURLConnection.HTTP_FORBIDDEN),
  SERVER_ERROR(HttpURLConnection.HTTP_INTERNAL_ERROR)
}

  override fun deletePaymentCard(
    paymentCard: CreditCard,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = paymentRepository.deletePaymentCard(
    paymentCard,
    catch,
    complete
  )

  override fun checkLocationPermission(context: Context): Boolean {
    return LocationUtil.checkLocationPermission(context)
  }

  override fun clearCurrentMarket() {
    marketRepository.clearCurrentMarket()

  }

  override fun activatePromoCode(
    promoCode: String,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = promoCodeRepository.activatePromoCode(promoCode, catch, complete)

  override fun <T : Any> clearCacheForType(
    clazz: Class<T>,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
    clearCacheForType(clazz)
    complete()
  }.toRequest()

  override fun <T : Any> clearCacheData(
    identifiedId: Long,
    clazz: Class<T>,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
    clearCacheData(identifiedId, clazz)
    complete()
  }.toRequest()

  override fun clearGenericCacheTable(
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
    clearGenericCacheTable()
    complete()
  }.toRequest()

  /**
   * The caller's complete receives the new card only after the customer refresh succeeds. Errors
   * from that refresh go to an empty handler and reach neither catch nor complete.
   */
  override fun addPaymentCard(
    context: Context,
    token: String,
    isDefaultCard: Boolean,
    tag: CreditCard.CardTag,
    catch: (Error) -> Unit,
    complete: (CreditCard) -> Unit,
  ): Request = paymentRepository.addPaymentCard(
    this,
    token,
    isDefaultCard,
    tag,
    catch,
  ) { creditCard ->
    // Refresh the customer before handing the new card back
    getCustomer({}, { complete(creditCard) })
  }

  override fun completeIdentityVerification(
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = createAsyncRequestFactory.createAsyncRequest(
    catch,
    { complete() }
  ) {
    // The document submission runs first, so the customer refresh below reflects the finished
    // verification. Errors from the refresh are dropped by its empty handler.
    identityVerificationRepository.completeDocumentSubmission()
    getCustomer({}, {})
  }

  override fun clearGeofences() = geofencesRepository.clearGeofences()

  /**
   * Creates the SDK: sets up carsharing, copies the authorization token and initializes Firebase.
   * When the server rejects the token as unauthorized or forbidden, the token is cleared and
   * Firebase is initialized again.
   */
  internal fun create(catch: (Error) -> Unit, complete: () -> Unit): Request {
    val empty = RequestBuilderEmpty()
    empty.coroutineScope = lordedexScope
    empty.action {
      Carsharing.create(this@LordedexImpl, createAsyncRequestFactory, analyticsHandler)

      // The token is copied after Carsharing.create and before Firebase initialization, so the
      // first initialization attempt runs with the copied token.
      authenticationUtils.copyAuthorizationTokenFromCoreToMassiv(applicationContext)
      try {
        initializeFirebaseEnableAnalytics()
      } catch (e: ServerException) {
        // An HTTP code other than 401 or 403 is rethrown here. For 401 or 403 the block yields
        // Unit, so handled is null only when the exception carries no HTTP code.
        val handled = e.httpErrorCode?.let { httpErrorCode ->
          val intValue = httpErrorCode.toInt()
          if (intValue != HttpResponse.UNAUTHORIZED.code && intValue != HttpResponse.FORBIDDEN.code) {
            throw e
          }
        }
        // With no HTTP code, only SdkErrorCode.UNAUTHORIZED counts as a rejected token; any other
        // failure leaves create() through catch.
        if (handled == null && e.errorCode != SdkErrorCode.UNAUTHORIZED) {
          throw e
        }
        // The stale token is cleared before the retry so that Firebase is initialized without it.
        // A failure on this second attempt is not caught here and reaches catch.
        authenticationUtils.clearAuthorizationToken(applicationContext)
        initializeFirebaseEnableAnalytics()
      }
      // This is reached only when initialization succeeded, either first time or after the retry,
      // so a failed create() never registers the auth-expiry observer.
      AuthenticationExpiredReceiver.addInternalAuthObserver { onInternalAuthExpired() }
    }
    empty.catch(catch)
    empty.complete(complete)
    return empty.build()
  }

  override fun getCustomer(
    catch: (Error) -> Unit,
    complete: (Customer) -> Unit
  ): Request {
    // All callback-style methods here follow one pattern: the matching suspend overload runs as
    // the action in lordedexScope. Its result or error is then delivered through complete or
    // catch.
    val builder = RequestBuilder<Customer>()
    builder.coroutineScope = lordedexScope
    builder.action { getCustomer() }
    builder.catch(catch)
    builder.complete(complete)
    return builder.build()
  }

  override fun updateMailingAddress(
    mailingAddress: String,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request {
    val empty = RequestBuilderEmpty()
    empty.coroutineScope = lordedexScope
    empty.action { updateMailingAddress(mailingAddress) }
    empty.catch(catch)
    empty.complete(complete)
    return empty.build()
  }

  override suspend fun updateMailingAddress(mailingAddress: String) {
    // The device locale from locationUtil is sent along with the address.
    customerManager.updateMailingAddress(mailingAddress, locationUtil.getLocaleString())
  }

  override fun updateProfile(
    context: Context,
    updateUserProfileModel: UpdateUserProfileModel,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request {
    val empty = RequestBuilderEmpty()
    empty.coroutineScope = lordedexScope
    empty.action { updateProfile(updateUserProfileModel) }
    empty.catch(catch)
    empty.complete(complete)
    return empty.build()
  }

  override suspend fun updateProfile(updateUserProfileModel: UpdateUserProfileModel) {
    // The device locale is sent with the profile update. The context parameter of the callback
    // overload is not forwarded.
    customerManager.updateProfile(updateUserProfileModel, locationUtil.getLocaleString())
  }

  override fun verifyUserDevice(
    context: Context,
    code: String,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request {
    val empty = RequestBuilderEmpty()
    empty.coroutineScope = lordedexScope
    empty.action {
      verifyUserDevice(
        context,
        code
      )
    }
    empty.catch(catch)
    empty.complete(complete)
    return empty.build()
  }

  override suspend fun verifyUserDevice(context: Context, code: String) {
    authenticationManager.verifyUserDevice(context, code)
  }

    override fun verifyAccount(
        context: Context,
        code: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        empty.action { verifyAccount(code) }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override suspend fun verifyAccount(code: String) {
        customerManager.verifyAccount(code)
    }

    override fun createDriverLicense(
        driverLicenseNumber: String?,
        driverLicenseExpiryDate: Date?,
        dateOfBirth: Date?,
        driverLicenseIssueState: String?,
        catch: (Error) -> Unit,
        complete: () -> Unit,
    ): Request {
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        empty.action {
            createDriverLicense(
                driverLicenseNumber = driverLicenseNumber,
                driverLicenseExpiryDate = driverLicenseExpiryDate,
                dateOfBirth = dateOfBirth,
                driverLicenseIssueState = driverLicenseIssueState
            )
        }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }
}
