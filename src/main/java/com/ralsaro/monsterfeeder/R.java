package com.ralsaro.monsterfeeder;

/** Application-specific resources. */
public final class R {

    private R() {}

    public static final class drawable {

        public static int ic_launcher = 2131165294;

        private drawable() {}
    }

    public static final class layout {
        public static int downloader = 2131427360;

        private layout() {}
    }

    public static final class string {
        public static int app_id = 2131558428;

        public static int app_name = 2131558429;
        public static int server_client_id = 2131558471;

        //Downloader
        public static int text_button_cancel = 2131558473;
        public static int text_button_cancel_verify =
                2131558474;
        public static int text_button_pause = 2131558475;
        public static int text_button_resume = 2131558476;
        public static int text_button_resume_cellular =
                2131558477;
        public static int text_button_wifi_settings =
                2131558478;
        public static int text_paused_cellular = 2131558479;
        public static int text_paused_cellular_2 = 2131558480;
        public static int text_validation_complete =
                2131558481;
        public static int text_validation_failed =
                2131558482;
        public static int text_verifying_download =
                2131558483;

        private string() {}
    }

    public static final class id
    {
    	//Downloader
		public static int buttonRow = 2131230795;
		public static int downloaderDashboard = 2131230811;
		public static int approveCellular = 2131230783;
		public static int statusText = 2131230884;
		public static int textPausedParagraph1 = 2131230903;
		public static int textPausedParagraph2 = 2131230904;
		public static int progressAsFraction = 2131230847;
		public static int progressAsPercentage = 2131230848;
		public static int progressAverageSpeed = 2131230849;
		public static int progressTimeRemaining = 2131230851;
		public static int progressBar = 2131230850;
		public static int wifiSettingsButton = 2131230923;
		public static int resumeOverCellular = 2131230855;
		public static int pauseButton = 2131230846;
		public static int cancelButton = 2131230796;

		private id() {}
    }

    public static final class raw
    {
    	public static int notification = 2131492865;

    	private raw() {}
    }
}
