// Stand-in for the Flutter embedding's method-call result (not served by any registry here):
// exactly one of these answers each call.
package h0

interface f_2 {
    /** Error answer. */
    fun a(code: String, message: String?, details: Any?)

    /** The method is not implemented. */
    fun b()

    /** Success answer. */
    fun c(result: Any?)
}
