/*
 * Declares an empty class with no members or behavior.
 */
package gable.sto.adaarchitecture.utils

class ConvertClassUtil
