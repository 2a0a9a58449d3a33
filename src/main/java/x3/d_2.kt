package x3

// Starts out with a copy of the entries of the initial extras.
class d_2(initialExtras: b_2 = a_2.b) : b_2() {

	init {
		// Runs during construction, so a later put on the same key replaces these.
		a.putAll(initialExtras.a)
	}
}
