// Stand-in for the Flutter embedding's method-call handler (not served by any registry here).
package x0

import O.P_2
import h0.f_2

interface l_2 {
    fun g(call: P_2, result: f_2)
}
