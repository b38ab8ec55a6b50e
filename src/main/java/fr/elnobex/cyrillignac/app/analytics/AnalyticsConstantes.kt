package fr.elnobex.cyrillignac.app.analytics

/**
 * Class regrouping Firebase Analytics events name and parameters
 */
object AnalyticsConstantes {

    /**
     * Event name for displaying legal notes
     */
    const val REDIRECTION_LEGAL_NOTES = "redirection_legal_notes"

    /**
     * Event name for opening Mail to contact the support
     */
    const val MAIL_TO_SUPPORT = "mail_to_support"

    /**
     * Event name for sharing a recipe result with the support team
     */
    const val SHARE_RECIPE_RESULT_SUPPORT_TEAM = "share_recipe_result_support_team"

    /**
     * Event name for sharing a recipe result with a contact
     */
    const val SHARE_RECIPE_RESULT_CONTACT = "share_recipe_result_contact"

    /**
     * Event name for application sharing
     */
    const val SHARE_APPLICATION = "share_application"

    /**
     * Event name for recipe access
     */
    const val RECIPE_ACCESS = "recipe_access"

    /**
     * Event name for recipe search
     */
    const val SEARCH = "search"

    /**
     * Event name for recipe access from the search screen
     */
    const val SEARCH_RECIPE_ACCESS = "search_recipe_access"

    /**
     * Event name for timer start
     */
    const val RECIPE_TIMER_START = "recipe_timer_start"

    /**
     * Event name for timer end
     */
    const val RECIPE_TIMER_FINISH = "recipe_timer_finish"

    /**
     * Event name for timer cancel
     */
    const val RECIPE_TIMER_CANCEL = "recipe_timer_cancel"

    /**
     * Event name for the official website redirection
     */
    const val REDIRECTION_WEBSITE = "redirection_website"

    /**
     * Event name for partner ASA redirection
     */
    const val REDIRECTION_PARTNER_ASA = "redirection_partner_asa"

    /**
     * Event name for partner Kenwood redirection
     */
    const val REDIRECTION_PARTNER_KENWOOD = "redirection_partner_kenwood"

    /**
     * Object containing name for Firebase Analytics events parameters
     */
    object KeyParameters {

        /**
         * Recipe's title to analyse recipe access
         */
        const val KEY_RECIPE_TITLE = "recipe_title"

        /**
         * Search query to analyse recipe search
         */
        const val KEY_SEARCH_QUERY = "search_query"
    }
}
