package gable.sto.adaarchitecture.ui.inbox

fun InboxFragment.loadInbox() {
    // Skips loading when the fragment is detached, since requireContext would throw.
    if (context != null) {
        inboxPresenter = InboxPresenter(requireContext(), this as InboxListener)
        inboxPresenter?.getInbox()
    }
}
