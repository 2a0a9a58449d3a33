/*
 * Builds the query part of a mail URI. The recipient sets keep insertion order and drop
 * duplicates. The static helpers pass a hasParams flag from call to call, so the first parameter
 * written starts with '?' and later ones start with '&'.
 */
package app.media3

import android.content.Context
import android.net.Uri

// Collects recipients and parameters and appends them to a URI query
class MailUriBuilder(context: Context) {
    val to: MutableSet<String> = LinkedHashSet()
    val cc: MutableSet<String> = LinkedHashSet()
    val bcc: MutableSet<String> = LinkedHashSet()
    var subject: String? = null
    var body: String? = null
    val context: Context = context

    companion object {
        @JvmStatic
        fun appendParam(
            builder: StringBuilder,
            param: String,
            v: String?,
            hasParams: Boolean
        ): Boolean {
            // A null value writes nothing and returns the flag unchanged, so the next parameter
            // still opens the query if none came before.
            if (v == null) {
                return hasParams
            }
            // For example, hasParams false with subject "Hi there" appends ?subject=Hi%20there and
            // returns true.
            builder.append(if (hasParams) '&' else '?')
            builder.append(param).append('=').append(Uri.encode(v))
            return true
        }

        @JvmStatic
        fun appendRecipients(
            builder: StringBuilder,
            param: String,
            recipients: Set<String>,
            hasParams: Boolean
        ): Boolean {
            // With no recipients the parameter is left out entirely rather than written with an
            // empty value.
            if (recipients.isEmpty()) {
                return hasParams
            }

            builder.append(if (hasParams) '&' else '?')
            builder.append(param).append('=')
            appendAddresses(builder, recipients)
            return true
        }

        /**
         * Appends list of addresses (comma separated) to the builder.
         * In the following format:
         * ("local_part@domain-part",)+"local_part@domain-part"
         */
        @JvmStatic
        fun appendAddresses(builder: StringBuilder, recipients: Set<String>) {
            // The early return is needed because the truncation below would otherwise cut off a
            // character that is not a comma.
            if (recipients.isEmpty()) {
                return
            }

            for (s in recipients) {
                val recepient = s
                val index = recepient.indexOf('@')
                val localPart = recepient.substring(0, index)
                val domainPart = recepient.substring(index + 1)
                // The local and domain parts are encoded separately, so the '@' between them stays
                // literal.
                builder.append(Uri.encode(localPart) + "@" + Uri.encode(domainPart))
                builder.append(',')
            }
            // Truncate the trailing comma
            builder.setLength(builder.length - 1)
        }
    }
}
