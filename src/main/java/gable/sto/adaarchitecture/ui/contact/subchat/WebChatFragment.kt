package gable.sto.adaarchitecture.ui.contact.subchat

/**
 * Argument keys private to this file, so only code here can read or write them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
