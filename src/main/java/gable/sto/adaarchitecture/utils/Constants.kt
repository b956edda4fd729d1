/*
 * Pairs each order status label with a fixed integer code from 1 to 8, grouped under StatusType.
 */
package gable.sto.adaarchitecture.utils

object Constants {

    /**
     * Each text constant sits beside its integer twin, so editing one without the other splits the
     * pair.
     */
    object StatusType {
        const val DRAFT = "Draft"
        const val DRAFT_TYPE_INT = 1
        const val PICKUP = "Pickup"
        const val PICKUP_TYPE_INT = 2
        const val PRINT_LABEL = "Print Label"
        const val PRINT_LABEL_TYPE_INT = 3
        const val ASSIGN_JOB = "Assign Job"
        const val ASSIGN_JOB_TYPE_INT = 4
        const val COMPLETE = "Complete"
        const val COMPLETE_TYPE_INT = 5
        const val REVIEWED = "Reviewed"
        const val REVIEWED_TYPE_INT = 6
        const val PENDING = "Pending"
        const val PENDING_TYPE_INT = 7
        const val CANCELED = "Canceled"
        const val CANCELED_TYPE_INT = 8
    }
}
