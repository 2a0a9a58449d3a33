/*
 * Declares a class whose only constructor is private, so outside code cannot instantiate it.
 */
package app.util2

class NonInstantiableHolder private constructor() {
}
