package com.lanrilor.app;

public final class R {

    public static final class color {
        public static int bg_card = 2131034145;
        public static int bg_dark = 2131034146;
        public static int danger = 2131034161;
        public static int health_attention = 2131034208;
        public static int health_danger = 2131034209;
        public static int health_safe = 2131034210;
        public static int health_warning = 2131034211;
        public static int orange_accent = 2131034867;
        public static int purple_primary = 2131034876;
        public static int suggestion_text = 2131034883;
        public static int text_gray = 2131034890;
        public static int text_white = 2131034891;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_ai_badge = 2131165305;
        public static int bg_ai_button = 2131165306;
        public static int bg_ai_card = 2131165307;
        public static int bg_button_active = 2131165308;
        public static int bg_button_inactive = 2131165309;
        public static int bg_preset_normal = 2131165310;
        public static int bg_preset_selected = 2131165311;
        public static int bg_status_dot_green = 2131165312;
        public static int bg_widget = 2131165313;
        public static int bg_widget_button = 2131165314;
        public static int ic_launcher_background = 2131165338;
        public static int ic_launcher_foreground = 2131165339;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnAiAssistant = 2131230818;
        public static int btnApplyGain = 2131230819;
        public static int btnApplyScene = 2131230820;
        public static int btnBack = 2131230821;
        public static int btnEffectCinema = 2131230822;
        public static int btnEffectMusic = 2131230823;
        public static int btnEffectNormal = 2131230824;
        public static int btnEffectVocal = 2131230825;
        public static int btnEqualizer = 2131230826;
        public static int btnPreset100 = 2131230827;
        public static int btnPreset150 = 2131230828;
        public static int btnPreset200 = 2131230829;
        public static int btnPreset300 = 2131230830;
        public static int btnPreset400 = 2131230831;
        public static int btnPreset600 = 2131230832;
        public static int btnPresetBass = 2131230833;
        public static int btnPresetFlat = 2131230834;
        public static int btnPresetTreble = 2131230835;
        public static int btnPresetVocal = 2131230836;
        public static int btnResetEq = 2131230837;
        public static int btnSceneCall = 2131230838;
        public static int btnSceneGame = 2131230839;
        public static int btnSceneMusic = 2131230840;
        public static int btnSceneVideo = 2131230841;
        public static int btnSettings = 2131230842;
        public static int btnStartDetect = 2131230843;
        public static int btnTimer15 = 2131230844;
        public static int btnTimer30 = 2131230845;
        public static int btnTimer60 = 2131230846;
        public static int btnTimerOff = 2131230847;
        public static int btnToggle = 2131230848;
        public static int circularProgress = 2131230866;
        public static int itemAbout = 2131230979;
        public static int itemPrivacyPolicy = 2131230980;
        public static int itemUserAgreement = 2131230981;
        public static int layoutRecommendation = 2131230987;
        public static int layoutSceneResult = 2131230988;
        public static int layoutSuggestions = 2131230989;
        public static int progressBar = 2131231111;
        public static int progressRisk = 2131231112;
        public static int seekBand1 = 2131231146;
        public static int seekBand2 = 2131231147;
        public static int seekBand3 = 2131231148;
        public static int seekBand4 = 2131231149;
        public static int seekBand5 = 2131231150;
        public static int seekBar = 2131231151;
        public static int switchBoostSystem = 2131231193;
        public static int switchRememberGain = 2131231194;
        public static int tvBand1Value = 2131231241;
        public static int tvBand2Value = 2131231242;
        public static int tvBand3Value = 2131231243;
        public static int tvBand4Value = 2131231244;
        public static int tvBand5Value = 2131231245;
        public static int tvDbValue = 2131231246;
        public static int tvDetectBtn = 2131231247;
        public static int tvEqHint = 2131231248;
        public static int tvEstimatedDb = 2131231249;
        public static int tvHealthStatus = 2131231250;
        public static int tvNoiseDesc = 2131231251;
        public static int tvNoiseLevel = 2131231252;
        public static int tvRecommendation = 2131231253;
        public static int tvRecommendedGain = 2131231254;
        public static int tvRiskLevel = 2131231255;
        public static int tvSceneAdvice = 2131231256;
        public static int tvSceneEffect = 2131231257;
        public static int tvSceneGain = 2131231258;
        public static int tvTodayMinutes = 2131231259;
        public static int tvToggle = 2131231260;
        public static int tvTotalDays = 2131231261;
        public static int tvVersion = 2131231262;
        public static int tvWeeklyAdvice = 2131231263;
        public static int viewStatusDot = 2131231270;
        public static int visualizerView = 2131231279;
        public static int widgetIcon = 2131231281;
        public static int widgetStatus = 2131231282;
        public static int widgetTitle = 2131231283;
        public static int widgetToggle = 2131231284;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ai_assistant = 2131427356;
        public static int activity_equalizer = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_settings = 2131427359;
        public static int widget_volume_booster = 2131427439;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_LanriLor = 2131755633;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int volume_booster_widget_info = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
