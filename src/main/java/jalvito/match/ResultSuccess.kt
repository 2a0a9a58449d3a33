/*
 * Represents a successful RecognitionResult carrying any payload object, possibly null.
 */
package jalvito.match

data class ResultSuccess(val data: Any?) : RecognitionResult() {
    override fun toString(): String = "Success(data=$data)"
}
