/*
 * Turns the Base64 text in AppConstants.defaultFilter into an RSA public key in X.509 form; as a
 * function object it is handed to lazy, so this work runs on first use.
 */
package purchase.billing

import android.util.Base64
import app.actions2.AppConstants
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

object PublicKeyProvider : () -> PublicKey {

    override fun invoke(): PublicKey {
        val encodedKey = AppConstants.defaultFilter.value
        try {
            val keyBytes = Base64.decode(encodedKey, Base64.DEFAULT)
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            // Bad key bytes reach whoever first reads the lazy key as IllegalArgumentException.
            throw IllegalArgumentException(e)
        }
    }

}
