package com.lordedex.api.interfaces

import com.lordedex.api.utils.error.errorcode.JavaPlatformExceptionCode
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.LordedexException
import com.lordedex.api.utils.error.exception.ServerException
import com.google.firebase.auth.FirebaseAuthException
import java.io.IOException

/**
 * This will be the wrapper to handle errors.
 */
class Error @JvmOverloads constructor(
    val throwable: Throwable,
    code: Int? = null
) : Throwable(){
    /**
     * Branch order decides the code: an explicit code always wins, then the first matching type. A
     * LordedexException subclass that also extends one of the later types is caught here first.
     */
    val errorCode: Int? = when{
        code != null -> code
        throwable is LordedexException -> {
            // A ServerException reports its HTTP status when one is set, otherwise its SDK error
            // code.
            if(throwable is ServerException && throwable.httpErrorCode != null ){
                throwable.httpErrorCode
            }else{
                throwable.errorCode.code
            }
        }
        throwable is FirebaseAuthException -> SdkErrorCode.FIREBASE_AUTHENTICATION_ERROR.code
        // With neither error set, this falls back to PLATFORM_ERROR.
        throwable is VehicleManagerError ->{
            // The SMS error takes precedence over the BLE error
            if (throwable.smsError != null) {
                throwable.smsError.errorCode
            } else {
                throwable.bleError?.errorCode ?: SdkErrorCode.PLATFORM_ERROR.code
            }
        }
        throwable is IllegalStateException -> JavaPlatformExceptionCode.ILLEGALSTATE_EXCEPTION_CODE.code
        throwable is IOException ->  JavaPlatformExceptionCode.IO_EXCEPTION_CODE.code
        throwable is NullPointerException -> JavaPlatformExceptionCode.NPE_CODE.code
        else -> SdkErrorCode.PLATFORM_ERROR.code
    }
    /**
     * The message comes from the wrapped throwable, since this Throwable is built with none.
     */
    override val message: String?
        get() = throwable.message

}
