package com.sellato.rlife;

public final class R {

    private R() {}

    public static final class layout {
        public static int widget_companion = 2131427375;
        public static int widget_dashboard = 2131427376;
        public static int widget_quest     = 2131427379;
        public static int widget_quest_item = 2131427380;
        public static int widget_budget    = 2131427374;
        public static int widget_notifications = 2131427378;
        public static int widget_notification_item = 2131427377;
        public static int activity_main    = 2131427356;

        private layout() {}
    }

    public static final class id {
        public static int widget_root                     = 2131230950;
        public static int widget_companion_avatar         = 2131230924;
        public static int widget_companion_name           = 2131230930;
        public static int widget_companion_mood           = 2131230928;
        public static int widget_companion_mood_bg        = 2131230929;
        public static int widget_companion_eyebrow        = 2131230925;
        public static int widget_companion_line           = 2131230927;
        public static int widget_companion_initial        = 2131230926;
        public static int widget_dashboard_level          = 2131230932;
        public static int widget_dashboard_xpbar          = 2131230934;
        public static int widget_dashboard_quests         = 2131230933;
        public static int widget_dashboard_eyebrow        = 2131230931;
        public static int widget_quest_header             = 2131230945;
        public static int widget_quest_list               = 2131230949;
        public static int widget_quest_empty              = 2131230944;
        public static int widget_quest_item_dot           = 2131230946;
        public static int widget_quest_item_title         = 2131230948;
        public static int widget_quest_item_status        = 2131230947;
        public static int widget_budget_header            = 2131230919;
        public static int widget_budget_subheader         = 2131230923;
        public static int widget_budget_reste             = 2131230920;
        public static int widget_budget_bar               = 2131230918;
        public static int widget_budget_sparkline         = 2131230921;
        public static int widget_budget_account1_name     = 2131230912;
        public static int widget_budget_account1_reste    = 2131230913;
        public static int widget_budget_account2_name     = 2131230914;
        public static int widget_budget_account2_reste    = 2131230915;
        public static int widget_budget_account_row1      = 2131230916;
        public static int widget_budget_account_row2      = 2131230917;
        public static int widget_budget_sub               = 2131230922;
        public static int widget_notifications_header    = 2131230940;
        public static int widget_notifications_unread    = 2131230941;
        public static int widget_notifications_unread_bg = 2131230942;
        public static int widget_notifications_unread_wrap = 2131230943;
        public static int widget_notifications_empty     = 2131230939;
        public static int widget_notification_list       = 2131230938;
        public static int widget_notification_item_dot   = 2131230936;
        public static int widget_notification_item_title = 2131230937;
        public static int widget_notification_item_body  = 2131230935;

        private id() {}
    }

    public static final class drawable {
        public static int ic_launcher_background    = 2131165280;
        public static int ic_launcher_foreground    = 2131165281;
        public static int splash                    = 2131165297;
        public static int widget_background         = 2131165302;
        public static int widget_background_kit     = 2131165309;
        public static int widget_background_behils  = 2131165305;
        public static int widget_background_dulls   = 2131165306;
        public static int widget_background_luna    = 2131165310;
        public static int widget_background_alkyu   = 2131165304;
        public static int widget_background_aldrian = 2131165303;
        public static int widget_background_glue     = 2131165308;
        public static int widget_background_sebas   = 2131165311;
        public static int widget_background_gipsy   = 2131165307;
        public static int widget_avatar_fallback    = 2131165301;
        public static int widget_pill_positive      = 2131165315;
        public static int widget_pill_negative      = 2131165313;
        public static int widget_pill_neutral       = 2131165314;
        public static int widget_dot                = 2131165312;

        private drawable() {}
    }

    public static final class string {
        public static int app_name                   = 2131558428;
        public static int title_activity_main        = 2131558441;
        public static int package_name               = 2131558438;
        public static int custom_url_scheme          = 2131558436;

        private string() {}
    }

    public static final class color {
        public static int ic_launcher_background      = 2131034168;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher             = 2131492864;
        public static int ic_launcher_round       = 2131492866;
        public static int ic_launcher_foreground  = 2131492865;

        private mipmap() {}
    }

    public static final class xml {
        public static int config                = 2131755008;
        public static int file_paths            = 2131755009;
        public static int widget_companion_info = 2131755012;
        public static int widget_dashboard_info = 2131755013;
        public static int widget_quest_info     = 2131755015;
        public static int widget_budget_info    = 2131755011;
        public static int widget_notifications_info = 2131755014;
        public static int network_security_config = 2131755010;

        private xml() {}
    }

    public static final class style {
        public static int AppTheme             = 2131623941;
        public static int AppTheme_NoActionBar = 2131623942;
        public static int AppTheme_NoActionBarLaunch = 2131623943;

        private style() {}
    }
}
