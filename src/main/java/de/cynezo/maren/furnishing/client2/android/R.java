package de.cynezo.maren.furnishing.client2.android;

public final class R {
    public static final class array {
        public static final int unitsListViewItems=0x7f090000;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int mapType=0x7f010003;
        public static final int uiCompass=0x7f010009;
        public static final int uiRotateGestures=0x7f01000a;
        public static final int uiScrollGestures=0x7f01000b;
        public static final int uiTiltGestures=0x7f01000c;
        public static final int uiZoomControls=0x7f01000d;
        public static final int uiZoomGestures=0x7f01000e;
        public static final int useViewLifecycle=0x7f01000f;
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class color {
        public static final int black=0x7f05000b;
        public static final int bright_blue=0x7f05000e;
        public static final int bright_gray=0x7f05000d;
        public static final int common_action_bar_splitter=0x7f050009;
        public static final int common_signin_btn_dark_text_default=0x7f050000;
        public static final int common_signin_btn_dark_text_disabled=0x7f050002;
        public static final int common_signin_btn_dark_text_focused=0x7f050003;
        public static final int common_signin_btn_dark_text_pressed=0x7f050001;
        public static final int common_signin_btn_default_background=0x7f050008;
        public static final int common_signin_btn_light_text_default=0x7f050004;
        public static final int common_signin_btn_light_text_disabled=0x7f050006;
        public static final int common_signin_btn_light_text_focused=0x7f050007;
        public static final int common_signin_btn_light_text_pressed=0x7f050005;
        public static final int common_signin_btn_text_dark=0x7f050019;
        public static final int common_signin_btn_text_light=0x7f05001a;
        public static final int dark_blue=0x7f05000f;
        public static final int gray=0x7f05000c;
        public static final int magenta=0x7f050010;
        public static final int rulerBackgroundColor=0x7f050014;
        public static final int rulerNumberColor=0x7f050015;
        public static final int shadowColor=0x7f050018;
        public static final int sliderBorderColor=0x7f050013;
        public static final int textColor=0x7f050017;
        public static final int themeBackgroundAlphaColor=0x7f050012;
        public static final int themeBackgroundColor=0x7f050011;
        public static final int transparentColor=0x7f050016;
        public static final int white=0x7f05000a;
    }
    public static final class dimen {
        public static final int buttonSideBarMinimumWidth=0x7f0a0003;
        public static final int minHorizontalMovementThreshhold=0x7f0a0005;
        public static final int minScaleX=0x7f0a000f;
        public static final int minScaleY=0x7f0a0010;
        public static final int minScaleZ=0x7f0a0011;
        public static final int minVerticalMovementThreshhold=0x7f0a0006;
        public static final int moveXIncrement=0x7f0a0009;
        public static final int moveYIncrement=0x7f0a000a;
        public static final int moveZIncrement=0x7f0a000b;
        public static final int rotateXIncrement=0x7f0a0012;
        public static final int rotateYIncrement=0x7f0a0013;
        public static final int rotateZIncrement=0x7f0a0014;
        public static final int rulerUnitNumberTextXOffest=0x7f0a0002;
        public static final int rulerViewHeight=0x7f0a0000;
        public static final int tenRulerUnitsWidth=0x7f0a0001;
        public static final int scaleXIncrement=0x7f0a000c;
        public static final int scaleYIncrement=0x7f0a000d;
        public static final int scaleZIncrement=0x7f0a000e;
        public static final int wireFrameBoxEdgeAlpha=0x7f0a0004;
        public static final int xAccelarationFactor=0x7f0a0007;
        public static final int yAccelarationFactor=0x7f0a0008;
    }
    public static final class drawable {
        public static final int aboutDialogIcon=0x7f020129;
        public static final int application_icon=0x7f020000;
        public static final int backButton=0x7f0200de;
        public static final int backButtonNormalIcon=0x7f0200df;
        public static final int backButtonPressedIcon=0x7f0200e0;
        public static final int backButtonSelectedIcon=0x7f0200e1;
        public static final int back_button=0x7f020001;
        public static final int back_button_normal_icon=0x7f020002;
        public static final int back_button_pressed_icon=0x7f020003;
        public static final int back_button_selected_icon=0x7f020004;
        public static final int bottomButton=0x7f0200bd;
        public static final int bottomButtonNormalIcon=0x7f0200be;
        public static final int bottomButtonPressedIcon=0x7f0200bf;
        public static final int bottomButtonSelectedIcon=0x7f0200c0;
        public static final int bottom_button=0x7f020005;
        public static final int bottom_button_normal_icon=0x7f020006;
        public static final int bottom_button_pressed_icon=0x7f020007;
        public static final int bottom_button_selected_icon=0x7f020008;
        public static final int common_signin_btn_icon_dark=0x7f020009;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02000a;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02000b;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02000c;
        public static final int common_signin_btn_icon_disabled_light=0x7f02000d;
        public static final int common_signin_btn_icon_focus_dark=0x7f02000e;
        public static final int common_signin_btn_icon_focus_light=0x7f02000f;
        public static final int common_signin_btn_icon_light=0x7f020010;
        public static final int common_signin_btn_icon_normal_dark=0x7f020011;
        public static final int common_signin_btn_icon_normal_light=0x7f020012;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020013;
        public static final int common_signin_btn_icon_pressed_light=0x7f020014;
        public static final int common_signin_btn_text_dark=0x7f020015;
        public static final int common_signin_btn_text_disabled_dark=0x7f020016;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020017;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020018;
        public static final int common_signin_btn_text_disabled_light=0x7f020019;
        public static final int common_signin_btn_text_focus_dark=0x7f02001a;
        public static final int common_signin_btn_text_focus_light=0x7f02001b;
        public static final int common_signin_btn_text_light=0x7f02001c;
        public static final int common_signin_btn_text_normal_dark=0x7f02001d;
        public static final int common_signin_btn_text_normal_light=0x7f02001e;
        public static final int common_signin_btn_text_pressed_dark=0x7f02001f;
        public static final int common_signin_btn_text_pressed_light=0x7f020020;
        public static final int computeButton=0x7f0200c9;
        public static final int computeButtonDisabledIcon=0x7f0200cd;
        public static final int computeButtonNormalIcon=0x7f0200ca;
        public static final int computeButtonPressedIcon=0x7f0200cb;
        public static final int computeButtonSelectedIcon=0x7f0200cc;
        public static final int compute_button=0x7f020021;
        public static final int compute_button_disabled_icon=0x7f020022;
        public static final int compute_button_normal_icon=0x7f020023;
        public static final int compute_button_pressed_icon=0x7f020024;
        public static final int compute_button_selected_icon=0x7f020025;
        public static final int deleteButtonIcon=0x7f020128;
        public static final int editButton=0x7f0200e2;
        public static final int editButtonNormalIcon=0x7f0200e3;
        public static final int editButtonPressedIcon=0x7f0200e4;
        public static final int editButtonSelectedIcon=0x7f0200e5;
        public static final int editVolumeDialogIcon=0x7f020126;
        public static final int edit_button=0x7f020026;
        public static final int edit_button_normal_icon=0x7f020027;
        public static final int edit_button_pressed_icon=0x7f020028;
        public static final int edit_button_selected_icon=0x7f020029;
        public static final int exitMenuIcon=0x7f020127;
        public static final int frontButton=0x7f0200da;
        public static final int frontButtonNormalIcon=0x7f0200db;
        public static final int frontButtonPressedIcon=0x7f0200dc;
        public static final int frontButtonSelectedIcon=0x7f0200dd;
        public static final int front_button=0x7f02002a;
        public static final int front_button_normal_icon=0x7f02002b;
        public static final int front_button_pressed_icon=0x7f02002c;
        public static final int front_button_selected_icon=0x7f02002d;
        public static final int furnishMenuIcon=0x7f020122;
        public static final int gestures_face_button=0x7f02002e;
        public static final int gestures_face_button_normal=0x7f02002f;
        public static final int gestures_face_button_pressed=0x7f020030;
        public static final int gestures_vertex_button=0x7f020031;
        public static final int gestures_vertex_button_normal=0x7f020032;
        public static final int gestures_vertex_button_pressed=0x7f020033;
        public static final int glass=0x7f020034;
        public static final int help_button=0x7f020035;
        public static final int help_button_normal=0x7f020036;
        public static final int help_button_pressed=0x7f020037;
        public static final int hm30_splash=0x7f020038;
        public static final int hm_pro_ad1=0x7f020039;
        public static final int ic_plusone_medium_off_client=0x7f02003a;
        public static final int ic_plusone_small_off_client=0x7f02003b;
        public static final int ic_plusone_standard_off_client=0x7f02003c;
        public static final int ic_plusone_tall_off_client=0x7f02003d;
        public static final int leftButton=0x7f0200d2;
        public static final int leftButtonNormalIcon=0x7f0200d3;
        public static final int leftButtonPressedIcon=0x7f0200d4;
        public static final int leftButtonSelectedIcon=0x7f0200d5;
        public static final int left_button=0x7f02003e;
        public static final int left_button_normal_icon=0x7f02003f;
        public static final int left_button_pressed_icon=0x7f020040;
        public static final int left_button_selected_icon=0x7f020041;
        public static final int loadMenuIcon=0x7f020123;
        public static final int logo=0x7f020042;
        public static final int markerDialogIcon=0x7f02012a;
        public static final int markerDoubleButton=0x7f0200ce;
        public static final int markerDoubleButtonOnBottom=0x7f0200d0;
        public static final int markerDoubleButtonOnTop=0x7f0200cf;
        public static final int markerDoubleButtonPressed=0x7f0200d1;
        public static final int markerOnBottomButton=0x7f0200c5;
        public static final int markerOnBottomButtonNormalIcon=0x7f0200c6;
        public static final int markerOnBottomButtonPressedIcon=0x7f0200c7;
        public static final int markerOnBottomButtonSelectedIcon=0x7f0200c8;
        public static final int markerOnTopButton=0x7f0200c1;
        public static final int markerOnTopButtonNormalIcon=0x7f0200c2;
        public static final int markerOnTopButtonPressedIcon=0x7f0200c3;
        public static final int markerOnTopButtonSelectedIcon=0x7f0200c4;
        public static final int marker_double_button=0x7f020043;
        public static final int marker_double_button_on_bottom_icon=0x7f020044;
        public static final int marker_double_button_on_top_icon=0x7f020045;
        public static final int marker_double_button_pressed_icon=0x7f020046;
        public static final int marker_on_bottom_button=0x7f020047;
        public static final int marker_on_bottom_button_normal_icon=0x7f020048;
        public static final int marker_on_bottom_button_pressed_icon=0x7f020049;
        public static final int marker_on_bottom_button_selected_icon=0x7f02004a;
        public static final int marker_on_top_button=0x7f02004b;
        public static final int marker_on_top_button_normal_icon=0x7f02004c;
        public static final int marker_on_top_button_pressed_icon=0x7f02004d;
        public static final int marker_on_top_button_selected_icon=0x7f02004e;
        public static final int measureMenuIcon=0x7f020120;
        public static final int menuFurnishButton=0x7f020110;
        public static final int menuFurnishButtonNormalIcon=0x7f020111;
        public static final int menuFurnishButtonPressedIcon=0x7f020113;
        public static final int menuFurnishButtonSelectedIcon=0x7f020112;
        public static final int menuLibraryButton=0x7f020114;
        public static final int menuLibraryButtonNormalIcon=0x7f020115;
        public static final int menuLibraryButtonPressedIcon=0x7f020117;
        public static final int menuLibraryButtonSelectedIcon=0x7f020116;
        public static final int menuMeasureButton=0x7f02010c;
        public static final int menuMeasureButtonNormalIcon=0x7f02010d;
        public static final int menuMeasureButtonPressedIcon=0x7f02010f;
        public static final int menuMeasureButtonSelectedIcon=0x7f02010e;
        public static final int menuSettingsButton=0x7f02011c;
        public static final int menuSettingsButtonNormalIcon=0x7f02011d;
        public static final int menuSettingsButtonPressedIcon=0x7f02011f;
        public static final int menuSettingsButtonSelectedIcon=0x7f02011e;
        public static final int menuTutorialButton=0x7f020118;
        public static final int menuTutorialButtonNormalIcon=0x7f020119;
        public static final int menuTutorialButtonPressedIcon=0x7f02011b;
        public static final int menuTutorialButtonSelectedIcon=0x7f02011a;
        public static final int menu_furnish_button=0x7f02004f;
        public static final int menu_furnish_button_normal_icon=0x7f020050;
        public static final int menu_furnish_button_pressed_icon=0x7f020051;
        public static final int menu_furnish_button_selected_icon=0x7f020052;
        public static final int menu_library_button=0x7f020053;
        public static final int menu_library_button_normal_icon=0x7f020054;
        public static final int menu_library_button_pressed_icon=0x7f020055;
        public static final int menu_library_button_selected_icon=0x7f020056;
        public static final int menu_measure_button=0x7f020057;
        public static final int menu_measure_button_normal_icon=0x7f020058;
        public static final int menu_measure_button_pressed_icon=0x7f020059;
        public static final int menu_measure_button_selected_icon=0x7f02005a;
        public static final int menu_settings_button=0x7f02005b;
        public static final int menu_settings_button_normal_icon=0x7f02005c;
        public static final int menu_settings_button_pressed_icon=0x7f02005d;
        public static final int menu_settings_button_selected_icon=0x7f02005e;
        public static final int menu_tutorial_button=0x7f02005f;
        public static final int menu_tutorial_button_normal_icon=0x7f020060;
        public static final int menu_tutorial_button_pressed_icon=0x7f020061;
        public static final int menu_tutorial_button_selected_icon=0x7f020062;
        public static final int moveXButton=0x7f0200f4;
        public static final int moveXButtonNormalIcon=0x7f0200f5;
        public static final int moveXButtonPressedIcon=0x7f0200f6;
        public static final int moveXButtonSelectedIcon=0x7f0200f7;
        public static final int moveYButton=0x7f0200f8;
        public static final int moveYButtonNormalIcon=0x7f0200f9;
        public static final int moveYButtonPressedIcon=0x7f0200fa;
        public static final int moveYButtonSelectedIcon=0x7f0200fb;
        public static final int moveZButton=0x7f0200fc;
        public static final int moveZButtonNormalIcon=0x7f0200fd;
        public static final int moveZButtonPressedIcon=0x7f0200fe;
        public static final int moveZButtonSelectedIcon=0x7f0200ff;
        public static final int move_x_button=0x7f020063;
        public static final int move_x_button_normal_icon=0x7f020064;
        public static final int move_x_button_pressed_icon=0x7f020065;
        public static final int move_x_button_selected_icon=0x7f020066;
        public static final int move_y_button=0x7f020067;
        public static final int move_y_button_normal_icon=0x7f020068;
        public static final int move_y_button_pressed_icon=0x7f020069;
        public static final int move_y_button_selected_icon=0x7f02006a;
        public static final int move_z_button=0x7f02006b;
        public static final int move_z_button_normal_icon=0x7f02006c;
        public static final int move_z_button_pressed_icon=0x7f02006d;
        public static final int move_z_button_selected_icon=0x7f02006e;
        public static final int point=0x7f02006f;
        public static final int previousButton=0x7f0200ec;
        public static final int previousButtonNormalIcon=0x7f0200ed;
        public static final int previousButtonPressedIcon=0x7f0200ee;
        public static final int previousButtonSelectedIcon=0x7f0200ef;
        public static final int previous_button=0x7f020070;
        public static final int previous_button_normal_icon=0x7f020071;
        public static final int previous_button_pressed_icon=0x7f020072;
        public static final int previous_button_selected_icon=0x7f020073;
        public static final int progress_horizontal=0x7f020074;
        public static final int resetButton=0x7f0200f0;
        public static final int resetButtonNormalIcon=0x7f0200f1;
        public static final int resetButtonPressedIcon=0x7f0200f2;
        public static final int resetButtonSelectedIcon=0x7f0200f3;
        public static final int reset_button=0x7f020075;
        public static final int reset_button_normal_icon=0x7f020076;
        public static final int reset_button_pressed_icon=0x7f020077;
        public static final int reset_button_selected_icon=0x7f020078;
        public static final int rightButton=0x7f0200d6;
        public static final int rightButtonNormalIcon=0x7f0200d7;
        public static final int rightButtonPressedIcon=0x7f0200d8;
        public static final int rightButtonSelectedIcon=0x7f0200d9;
        public static final int right_button=0x7f020079;
        public static final int right_button_normal_icon=0x7f02007a;
        public static final int right_button_pressed_icon=0x7f02007b;
        public static final int right_button_selected_icon=0x7f02007c;
        public static final int rotateButton=0x7f0200b1;
        public static final int rotateButtonNormalIcon=0x7f0200b2;
        public static final int rotateButtonPressedIcon=0x7f0200b3;
        public static final int rotateButtonSelectedIcon=0x7f0200b4;
        public static final int rotate_button=0x7f02007d;
        public static final int rotate_button_normal_icon=0x7f02007e;
        public static final int rotate_button_pressed_icon=0x7f02007f;
        public static final int rotate_button_selected_icon=0x7f020080;
        public static final int saveButton=0x7f0200e6;
        public static final int saveButtonNormalIcon=0x7f0200e7;
        public static final int saveButtonPressedIcon=0x7f0200e8;
        public static final int saveButtonSelectedIcon=0x7f0200e9;
        public static final int saveLoadMenuIcon=0x7f020121;
        public static final int save_button=0x7f020081;
        public static final int save_button_normal_icon=0x7f020082;
        public static final int save_button_pressed_icon=0x7f020083;
        public static final int save_button_selected_icon=0x7f020084;
        public static final int screenShotButton=0x7f0200b5;
        public static final int screenShotButtonNormalIcon=0x7f0200b6;
        public static final int screenShotButtonPressedIcon=0x7f0200b7;
        public static final int screenShotButtonSelectedIcon=0x7f0200b8;
        public static final int screen_shot_button=0x7f020085;
        public static final int screen_shot_button_normal_icon=0x7f020086;
        public static final int screen_shot_button_pressed_icon=0x7f020087;
        public static final int screen_shot_button_selected_icon=0x7f020088;
        public static final int settingsMenuIcon=0x7f020124;
        public static final int settings_about_button=0x7f020089;
        public static final int settings_about_button_normal=0x7f02008a;
        public static final int settings_about_button_pressed=0x7f02008b;
        public static final int settings_calibrate_button=0x7f02008c;
        public static final int settings_calibrate_button_normal=0x7f02008d;
        public static final int settings_calibrate_button_pressed=0x7f02008e;
        public static final int settings_gestures_button=0x7f02008f;
        public static final int settings_gestures_button_normal=0x7f020090;
        public static final int settings_gestures_button_pressed=0x7f020091;
        public static final int settings_marker_button=0x7f020092;
        public static final int settings_marker_button_normal=0x7f020093;
        public static final int settings_marker_button_pressed=0x7f020094;
        public static final int shareButton=0x7f02012b;
        public static final int shareButtonNormalIcon=0x7f02012c;
        public static final int shareButtonPressedIcon=0x7f02012d;
        public static final int shareButtonSelectedIcon=0x7f02012e;
        public static final int share_button=0x7f020095;
        public static final int share_button_normal_icon=0x7f020096;
        public static final int share_button_pressed_icon=0x7f020097;
        public static final int share_button_selected_icon=0x7f020098;
        public static final int smileyHappy=0x7f0200ea;
        public static final int smileySad=0x7f0200eb;
        public static final int smiliey_happy=0x7f020099;
        public static final int smiliey_sad2=0x7f02009a;
        public static final int toggle_button=0x7f02009b;
        public static final int toggle_button_bg=0x7f02009c;
        public static final int toggle_button_down=0x7f02009d;
        public static final int toggle_button_up=0x7f02009e;
        public static final int topButton=0x7f0200b9;
        public static final int topButtonNormalIcon=0x7f0200ba;
        public static final int topButtonPressedIcon=0x7f0200bb;
        public static final int topButtonSelectedIcon=0x7f0200bc;
        public static final int top_button=0x7f02009f;
        public static final int top_button_normal_icon=0x7f0200a0;
        public static final int top_button_pressed_icon=0x7f0200a1;
        public static final int top_button_selected_icon=0x7f0200a2;
        public static final int trash=0x7f0200a3;
        public static final int trash_normal_icon=0x7f0200a4;
        public static final int trash_selected_icon=0x7f0200a5;
        public static final int tutorialButtonBack=0x7f020100;
        public static final int tutorialButtonBackNormalIcon=0x7f020101;
        public static final int tutorialButtonBackPressedIcon=0x7f020102;
        public static final int tutorialButtonBackSelectedIcon=0x7f020103;
        public static final int tutorialButtonDone=0x7f020108;
        public static final int tutorialButtonDoneNormalIcon=0x7f020109;
        public static final int tutorialButtonDonePressedIcon=0x7f02010a;
        public static final int tutorialButtonDoneSelectedIcon=0x7f02010b;
        public static final int tutorialButtonForward=0x7f020104;
        public static final int tutorialButtonForwardNormalIcon=0x7f020105;
        public static final int tutorialButtonForwardPressedIcon=0x7f020106;
        public static final int tutorialButtonForwardSelectedIcon=0x7f020107;
        public static final int tutorialLogoIcon=0x7f0200b0;
        public static final int tutorialMenuIcon=0x7f020125;
        public static final int tutorial_btn_back=0x7f0200a6;
        public static final int tutorial_btn_done=0x7f0200a7;
        public static final int tutorial_btn_forward=0x7f0200a8;
        public static final int tutorial_button_back_normal_icon=0x7f0200a9;
        public static final int tutorial_button_back_pressed_icon=0x7f0200aa;
        public static final int tutorial_button_back_selected_icon=0x7f0200ab;
        public static final int tutorial_button_forward_normal_icon=0x7f0200ac;
        public static final int tutorial_button_forward_pressed_icon=0x7f0200ad;
        public static final int tutorial_button_forward_selected_icon=0x7f0200ae;
        public static final int watermark=0x7f02012f;
        public static final int watermark_144x108=0x7f0200af;
    }
    public static final class id {
        public static final int Browser=0x7f060055;
        public static final int MainLayout=0x7f060032;
        public static final int ProgressBarHorizontal=0x7f060054;
        public static final int Splash=0x7f060053;
        public static final int TutorialButton_Back=0x7f06005c;
        public static final int TutorialButton_Done=0x7f06005e;
        public static final int TutorialButton_Forward=0x7f06005f;
        public static final int TutorialButtons=0x7f06005b;
        public static final int TutorialText_Footer=0x7f06005d;
        public static final int UpdateInfoButton_Back=0x7f060057;
        public static final int UpdateInfoButton_Done=0x7f060059;
        public static final int UpdateInfoButton_Forward=0x7f06005a;
        public static final int UpdateInfoButtons=0x7f060056;
        public static final int UpdateInfoText_Footer=0x7f060058;
        public static final int aboutButton=0x7f060042;
        public static final int backButton=0x7f060020;
        public static final int bottomButton=0x7f06001c;
        public static final int calibrateCameraButton=0x7f060040;
        public static final int calibrationButtonReset=0x7f060045;
        public static final int calibrationButtonStart=0x7f060044;
        public static final int calibrationMessage=0x7f060043;
        public static final int cameraProxy=0x7f06000c;
        public static final int changeGestureModeButton=0x7f06003f;
        public static final int changeMarkerSizeButton=0x7f060041;
        public static final int computeButton=0x7f06003b;
        public static final int computeButtonText=0x7f06003c;
        public static final int depthStatus=0x7f06000e;
        public static final int editButton=0x7f06001a;
        public static final int editVolumeHeightEditText=0x7f060007;
        public static final int editVolumeLengthEditText=0x7f060006;
        public static final int editVolumeUnitsText=0x7f060005;
        public static final int editVolumeWidthEditText=0x7f060008;
        public static final int fileDeleteButton=0x7f060031;
        public static final int fileListView=0x7f06002b;
        public static final int fileNameTextView=0x7f060030;
        public static final int freemiumDialogButton1=0x7f06000a;
        public static final int freemiumDialogButton2=0x7f06000b;
        public static final int freemiumDialogMessage=0x7f060009;
        public static final int frontButton=0x7f06001f;
        public static final int gestureFaceButton=0x7f060046;
        public static final int gestureVertexButton=0x7f060047;
        public static final int heightStatus=0x7f06000f;
        public static final int helpTextView=0x7f060034;
        public static final int hybrid=0x7f060004;
        public static final int leftButton=0x7f06001d;
        public static final int loadModelDialogButton=0x7f06002d;
        public static final int loadModelDialogButtons=0x7f06002c;
        public static final int loadModelDialogCancelButton=0x7f06002e;
        public static final int markerDialogButtonBottom=0x7f060037;
        public static final int markerDialogButtonTop=0x7f060036;
        public static final int markerDialogTextView=0x7f060035;
        public static final int markerDimensionEditText=0x7f060049;
        public static final int markerDimensionLabel=0x7f060048;
        public static final int menuButtonFurnish=0x7f06004e;
        public static final int menuButtonLibrary=0x7f06004f;
        public static final int menuButtonMeasure=0x7f06004d;
        public static final int menuButtonSettings=0x7f060051;
        public static final int menuButtonTutorial=0x7f060050;
        public static final int moveXButton=0x7f060022;
        public static final int moveYButton=0x7f060021;
        public static final int moveZButton=0x7f060023;
        public static final int none=0x7f060000;
        public static final int normal=0x7f060001;
        public static final int previousButton=0x7f060019;
        public static final int proVersionAdClose=0x7f06002a;
        public static final int proVersionAdImageView=0x7f060029;
        public static final int resetButton=0x7f060027;
        public static final int rightButton=0x7f06001e;
        public static final int rotateButton=0x7f060024;
        public static final int satellite=0x7f060002;
        public static final int saveButton=0x7f060028;
        public static final int saveFileImage=0x7f06003d;
        public static final int saveFileName=0x7f06003e;
        public static final int screenShotButton=0x7f060025;
        public static final int shareButton=0x7f060026;
        public static final int sliding_out_view=0x7f060033;
        public static final int sliding_out_view_contents=0x7f06004c;
        public static final int sliding_out_view_handle=0x7f060052;
        public static final int sliding_out_view_root=0x7f06004b;
        public static final int smileyHappy=0x7f060011;
        public static final int smileySad=0x7f060012;
        public static final int terrain=0x7f060003;
        public static final int textViewCalibrate=0x7f060015;
        public static final int textViewCapture=0x7f060013;
        public static final int textViewPlace=0x7f060014;
        public static final int textViewTexture=0x7f060016;
        public static final int thumbNailImageView=0x7f06002f;
        public static final int toggleButtonPlace=0x7f060017;
        public static final int toggleStill=0x7f060018;
        public static final int topButton=0x7f06001b;
        public static final int trash_normal=0x7f060039;
        public static final int trash_selected=0x7f06003a;
        public static final int trash_text=0x7f060038;
        public static final int unitsSpinner=0x7f06004a;
        public static final int widthStatus=0x7f06000d;
        public static final int zPosStatus=0x7f060010;
    }
    public static final class integer {
        public static final int disclaimerConnectionTimeoutInMs=0x7f080001;
        public static final int fileThumbnailHeight=0x7f080008;
        public static final int google_play_services_version=0x7f080000;
        public static final int markerDimensionMMs=0x7f080009;
        public static final int markerOutlineWidth=0x7f080018;
        public static final int numCalibrationImages=0x7f080019;
        public static final int previewHighHeight=0x7f080005;
        public static final int previewHighWidth=0x7f080004;
        public static final int previewLowHeight=0x7f080003;
        public static final int previewLowWidth=0x7f080002;
        public static final int sliderBorderStrokeWidth=0x7f08001a;
        public static final int stillImageHeight=0x7f080007;
        public static final int stillImageWidth=0x7f080006;
        public static final int unitsListViewItemsEnglishPos=0x7f08001c;
        public static final int unitsListViewItemsMetricPos=0x7f08001b;
        public static final int wireFrameBoxEdgeColorBlue=0x7f08000f;
        public static final int wireFrameBoxEdgeColorGreen=0x7f08000e;
        public static final int wireFrameBoxEdgeColorRed=0x7f08000d;
        public static final int wireFrameBoxEdgePickBoxScale=0x7f08000b;
        public static final int wireFrameBoxEdgeShininess=0x7f08000c;
        public static final int wireFrameBoxEdgeThicknessMM=0x7f08000a;
        public static final int wireFrameBoxMoveEdgeColorBlue=0x7f080012;
        public static final int wireFrameBoxMoveEdgeColorGreen=0x7f080011;
        public static final int wireFrameBoxMoveEdgeColorRed=0x7f080010;
        public static final int wireFrameBoxScaleEdgeColorBlue=0x7f080015;
        public static final int wireFrameBoxScaleEdgeColorGreen=0x7f080014;
        public static final int wireFrameBoxScaleEdgeColorRed=0x7f080013;
        public static final int zScaleFactor=0x7f080016;
        public static final int zScaleThreshhold=0x7f080017;
    }
    public static final class layout {
        public static final int edit_volume=0x7f030000;
        public static final int freemium_dialog=0x7f030001;
        public static final int gesture_view=0x7f030002;
        public static final int hm_pro_ad=0x7f030003;
        public static final int load_model_volume=0x7f030004;
        public static final int load_model_volume_list_entry=0x7f030005;
        public static final int main=0x7f030006;
        public static final int marker_topbottom_dialog=0x7f030007;
        public static final int measure_gesture_view=0x7f030008;
        public static final int save_model_volume=0x7f030009;
        public static final int settings=0x7f03000a;
        public static final int settings_calibration=0x7f03000b;
        public static final int settings_gestures=0x7f03000c;
        public static final int settings_marker=0x7f03000d;
        public static final int sliding_out_view=0x7f03000e;
        public static final int splash=0x7f03000f;
        public static final int startup_info=0x7f030010;
        public static final int status_label_text=0x7f030011;
        public static final int tutorial=0x7f030012;
    }
    public static final class raw {
        public static final int marker_160mm=0x7f040000;
    }
    public static final class string {
        public static final int StartUp_Page1=0x7f0700a4;
        public static final int StartUp_Page2=0x7f0700a5;
        public static final int StartUp_Page3=0x7f0700a6;
        public static final int TutorialText_Page1=0x7f07009b;
        public static final int TutorialText_Page2=0x7f07009c;
        public static final int TutorialText_Page3=0x7f07009d;
        public static final int TutorialText_Page3fpm=0x7f07009e;
        public static final int TutorialText_Page4=0x7f07009f;
        public static final int TutorialText_Page4fpm=0x7f0700a0;
        public static final int TutorialText_Page5=0x7f0700a1;
        public static final int TutorialText_Page6=0x7f0700a2;
        public static final int TutorialText_Page7=0x7f0700a3;
        public static final int aboutButtonLabel=0x7f070048;
        public static final int aboutDialogText=0x7f07006f;
        public static final int aboutDialogTitle=0x7f07006e;
        public static final int accessFailedAlertMessage=0x7f070054;
        public static final int app_description=0x7f070030;
        public static final int app_folder=0x7f07002f;
        public static final int app_name=0x7f07002e;
        public static final int auth_client_needs_enabling_title=0x7f070015;
        public static final int auth_client_needs_installation_title=0x7f070016;
        public static final int auth_client_needs_update_title=0x7f070017;
        public static final int auth_client_play_services_err_notification_msg=0x7f070018;
        public static final int auth_client_requested_by_msg=0x7f070019;
        public static final int auth_client_using_bad_version_title=0x7f070014;
        public static final int calibrateCameraButtonLabel=0x7f070047;
        public static final int calibrationButtonResetText=0x7f070052;
        public static final int calibrationButtonStartText=0x7f070051;
        public static final int calibrationFailedMessage=0x7f07004f;
        public static final int calibrationProgressMessage=0x7f07004d;
        public static final int calibrationResetConfirmation=0x7f070053;
        public static final int calibrationSuccessMessage=0x7f070050;
        public static final int cancelCaptureDialogCancel=0x7f07008c;
        public static final int cancelCaptureDialogConfirm=0x7f07008b;
        public static final int cancelCaptureDialogMsgDefault=0x7f070088;
        public static final int cancelCaptureDialogMsgLibrary=0x7f07008a;
        public static final int cancelCaptureDialogMsgTexture=0x7f070089;
        public static final int changeGestureButtonLabel=0x7f07007e;
        public static final int changeMarkerButtonLabel=0x7f07007f;
        public static final int changeMarkerDialogTitle=0x7f070080;
        public static final int common_google_play_services_enable_button=0x7f070006;
        public static final int common_google_play_services_enable_text=0x7f070005;
        public static final int common_google_play_services_enable_title=0x7f070004;
        public static final int common_google_play_services_install_button=0x7f070003;
        public static final int common_google_play_services_install_text_phone=0x7f070001;
        public static final int common_google_play_services_install_text_tablet=0x7f070002;
        public static final int common_google_play_services_install_title=0x7f070000;
        public static final int common_google_play_services_invalid_account_text=0x7f07000c;
        public static final int common_google_play_services_invalid_account_title=0x7f07000b;
        public static final int common_google_play_services_network_error_text=0x7f07000a;
        public static final int common_google_play_services_network_error_title=0x7f070009;
        public static final int common_google_play_services_unknown_issue=0x7f07000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f070010;
        public static final int common_google_play_services_unsupported_text=0x7f07000f;
        public static final int common_google_play_services_unsupported_title=0x7f07000e;
        public static final int common_google_play_services_update_button=0x7f070011;
        public static final int common_google_play_services_update_text=0x7f070008;
        public static final int common_google_play_services_update_title=0x7f070007;
        public static final int common_signin_button_text=0x7f070012;
        public static final int common_signin_button_text_long=0x7f070013;
        public static final int computeLabel=0x7f07003d;
        public static final int computeProgressDialogDesc=0x7f07007d;
        public static final int computeProgressDialogTitle=0x7f07007c;
        public static final int continueCalibrationModeButtonText=0x7f07004e;
        public static final int convertOldModelFilesDesc=0x7f0700ad;
        public static final int convertOldModelFilesTitle=0x7f0700ac;
        public static final int deleteButtonLabel=0x7f07005f;
        public static final int deleteFileMessage=0x7f07005e;
        public static final int depthLabel=0x7f070040;
        public static final int disclaimerText=0x7f070070;
        public static final int editVolumeDialogTitle=0x7f070042;
        public static final int editVolumeHeightLabel=0x7f070045;
        public static final int editVolumeLengthLabel=0x7f070046;
        public static final int editVolumeSaveButtonLabel=0x7f070043;
        public static final int editVolumeWidthLabel=0x7f070044;
        public static final int fileAlreadyExistsMessage=0x7f070057;
        public static final int freemiumDialogBlockedMessage=0x7f0700b3;
        public static final int freemiumDialogBlockedTitle=0x7f0700b1;
        public static final int freemiumDialogButtonContinue=0x7f0700b5;
        public static final int freemiumDialogButtonExit=0x7f0700b6;
        public static final int freemiumDialogButtonProVersion=0x7f0700b4;
        public static final int freemiumDialogMessage=0x7f0700b2;
        public static final int freemiumDialogTitle=0x7f0700b0;
        public static final int freemiumEndPreferencesKey=0x7f07002c;
        public static final int freemiumLastCheckPreferencesKey=0x7f07002b;
        public static final int freemiumServerConnectionDesc=0x7f0700af;
        public static final int freemiumServerConnectionTitle=0x7f0700ae;
        public static final int freemiumStatusPreferencesKey=0x7f07002a;
        public static final int freemiumURL=0x7f070028;
        public static final int freemiumValidityPreferencesKey=0x7f070029;
        public static final int gesturesDesc=0x7f070082;
        public static final int gesturesFaceButtonLabel=0x7f070084;
        public static final int gesturesTitle=0x7f070081;
        public static final int gesturesVertexButtonLabel=0x7f070083;
        public static final int heightLabel=0x7f07003f;
        public static final int helpTextFaceBased=0x7f070098;
        public static final int helpTextFpm=0x7f070095;
        public static final int helpTextFpmComputed=0x7f070097;
        public static final int helpTextFpmReadyCompute=0x7f070096;
        public static final int helpTextPlaceMove=0x7f07009a;
        public static final int helpTextPlaceSelectDirection=0x7f070099;
        public static final int helpTextPreviewCalibrate=0x7f070093;
        public static final int helpTextPreviewCalibrateDetected=0x7f070094;
        public static final int helpTextPreviewMeasure=0x7f07008d;
        public static final int helpTextPreviewMeasureDetected=0x7f07008e;
        public static final int helpTextPreviewPlace=0x7f070091;
        public static final int helpTextPreviewPlaceDetected=0x7f070092;
        public static final int helpTextPreviewTexture=0x7f07008f;
        public static final int helpTextPreviewTextureDetected=0x7f070090;
        public static final int interactionModePreferencesKey=0x7f070026;
        public static final int intrinsicsValuePreferencesKey=0x7f070025;
        public static final int intrinsicsWidthPreferencesKey=0x7f070024;
        public static final int invalidFileNameAlertMessage=0x7f070056;
        public static final int labelTag=0x7f07001b;
        public static final int loadModelFailedAlertMessage=0x7f07005a;
        public static final int location_client_powered_by_google=0x7f07001a;
        public static final int markerDialogBottom=0x7f07007b;
        public static final int markerDialogText=0x7f070079;
        public static final int markerDialogTitle=0x7f070078;
        public static final int markerDialogTop=0x7f07007a;
        public static final int markerDimensionLabel=0x7f070062;
        public static final int markerDimensionsMMsPreferencesKey=0x7f070022;
        public static final int markerFileName=0x7f070031;
        public static final int markerNotDetected=0x7f070087;
        public static final int markerOutlineColor=0x7f07001d;
        public static final int menuFurnishLabel=0x7f070033;
        public static final int menuLibraryLabel=0x7f070034;
        public static final int menuLoadLabel=0x7f070036;
        public static final int menuMeasureLabel=0x7f070032;
        public static final int menuSaveLabel=0x7f070035;
        public static final int menuSettingsLabel=0x7f070037;
        public static final int menuTutorialLabel=0x7f070038;
        public static final int modelSavedInFileMessage=0x7f070059;
        public static final int modelVolumeFileExtension=0x7f07001e;
        public static final int modelVolumeFileExtensionOld=0x7f07001f;
        public static final int noFiles2load=0x7f07005d;
        public static final int noMarkerFoundHint=0x7f07004b;
        public static final int oldModelFilesConvertedKey=0x7f07002d;
        public static final int overwriteButtonLabel=0x7f070058;
        public static final int printMarkerMailActivityTitle=0x7f07006c;
        public static final int printMarkerMailSubject=0x7f07006a;
        public static final int printMarkerMailText=0x7f07006b;
        public static final int renatoStart=0x7f07006d;
        public static final int resetModelMessage=0x7f070049;
        public static final int rulerDimensionTextEnglish=0x7f070064;
        public static final int rulerDimensionTextMetric=0x7f070063;
        public static final int screenShotSavedMessage=0x7f070061;
        public static final int screenShotStartedMessage=0x7f070060;
        public static final int screenshotFileExtension=0x7f070020;
        public static final int screenshotFilePrefix=0x7f070021;
        public static final int sdCardName=0x7f070055;
        public static final int setupCameraResolutionAlertMessage=0x7f07004a;
        public static final int shareIntentTitle=0x7f0700aa;
        public static final int showUpdateInfoScreenPreferencesKey=0x7f070027;
        public static final int startCalibrationMessage=0x7f07004c;
        public static final int startIBRModeLabel=0x7f07005b;
        public static final int startIBRModeMessage=0x7f07005c;
        public static final int statusCalibrateLabel=0x7f070039;
        public static final int statusCaptureStillMode=0x7f07003b;
        public static final int statusPlaceStillMode=0x7f07003c;
        public static final int statusTextureLabel=0x7f07003a;
        public static final int stillImageMarkerNotFoundDialog=0x7f0700ab;
        public static final int textTag=0x7f07001c;
        public static final int trashCanTextDrag=0x7f070085;
        public static final int trashCanTextDrop=0x7f070086;
        public static final int tutorialFooter1=0x7f070071;
        public static final int tutorialFooter2=0x7f070072;
        public static final int tutorialFooter3=0x7f070073;
        public static final int tutorialFooter4=0x7f070074;
        public static final int tutorialFooter5=0x7f070075;
        public static final int tutorialFooter6=0x7f070076;
        public static final int tutorialFooter7=0x7f070077;
        public static final int unitsLabel=0x7f070067;
        public static final int unitsListViewItemsEnglish=0x7f070069;
        public static final int unitsListViewItemsMetric=0x7f070068;
        public static final int unitsMM=0x7f070065;
        public static final int unitsinch=0x7f070066;
        public static final int updateInfoFooter1=0x7f0700a7;
        public static final int updateInfoFooter2=0x7f0700a8;
        public static final int updateInfoFooter3=0x7f0700a9;
        public static final int useMetricUnitsPreferencesKey=0x7f070023;
        public static final int widthLabel=0x7f07003e;
        public static final int zPosLabel=0x7f070041;
    }
    public static final class style {
        public static final int ButtonRow=0x7f0b000a;
        public static final int ButtonRows=0x7f0b0009;
        public static final int FillParent=0x7f0b0001;
        public static final int FillParentWrapContent=0x7f0b0004;
        public static final int GestureView=0x7f0b0008;
        public static final int NumberText=0x7f0b0007;
        public static final int OverlayButton=0x7f0b000b;
        public static final int OverlayButtonBottom=0x7f0b000e;
        public static final int OverlayButtonCentered=0x7f0b000d;
        public static final int OverlayButtonRight=0x7f0b000c;
        public static final int StatusTextView=0x7f0b000f;
        public static final int StatusTextViewLabel=0x7f0b0011;
        public static final int StatusTextViewValue=0x7f0b0010;
        public static final int TableLayoutCentered=0x7f0b0013;
        public static final int Text=0x7f0b0006;
        public static final int TextDialogEntry=0x7f0b0012;
        public static final int Theme_NoBackground=0x7f0b0000;
        public static final int Widget_ProgressBar_HorizontalCustom=0x7f0b001b;
        public static final int WrapContent=0x7f0b0002;
        public static final int WrapContentCenterVertical=0x7f0b0003;
        public static final int WrapContentFillParent=0x7f0b0005;
        public static final int computeButtonText=0x7f0b0019;
        public static final int gesturesButton=0x7f0b0026;
        public static final int gesturesButtonText=0x7f0b0027;
        public static final int helpTextView=0x7f0b0029;
        public static final int markerDialogButton=0x7f0b0021;
        public static final int markerDialogButtonText=0x7f0b0022;
        public static final int markerDialogContent=0x7f0b0020;
        public static final int menuBigButtonText=0x7f0b001a;
        public static final int menuButtonText=0x7f0b0018;
        public static final int modeText=0x7f0b001c;
        public static final int settingsButton=0x7f0b0024;
        public static final int settingsButtonText=0x7f0b0025;
        public static final int settingsButtonWrapper=0x7f0b0023;
        public static final int sliding_out_view_contents=0x7f0b0016;
        public static final int sliding_out_view_handle=0x7f0b0015;
        public static final int sliding_out_view_root=0x7f0b0014;
        public static final int sliding_view_button=0x7f0b0017;
        public static final int smileyButton=0x7f0b001d;
        public static final int trashIcon=0x7f0b001e;
        public static final int trashIconText=0x7f0b001f;
        public static final int tutorialDialog=0x7f0b0028;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={0x7f010000,0x7f010001,0x7f010002};
        /**
		 * <p>This symbol is the offset where the {@link R.attr#adSize}
		* attribute's value can be found in the {@link #AdsAttrs} array.
		*/
        public static final int AdsAttrs_adSize=0;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#adSizes}
		* attribute's value can be found in the {@link #AdsAttrs} array.
		*/
        public static final int AdsAttrs_adSizes=1;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#adUnitId}
		* attribute's value can be found in the {@link #AdsAttrs} array.
		*/
        public static final int AdsAttrs_adUnitId=2;
        public static final int[] MapAttrs={0x7f010003,0x7f010004,0x7f010005,0x7f010006,0x7f010007,0x7f010008,
        0x7f010009,0x7f01000a,0x7f01000b,0x7f01000c,0x7f01000d,0x7f01000e,
        0x7f01000f,0x7f010010};
        /**
		 * <p>This symbol is the offset where the {@link R.attr#cameraBearing}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_cameraBearing=1;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#cameraTargetLat}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_cameraTargetLat=2;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#cameraTargetLng}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_cameraTargetLng=3;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#cameraTilt}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_cameraTilt=4;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#cameraZoom}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_cameraZoom=5;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#mapType}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_mapType=0;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#uiCompass}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_uiCompass=6;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#uiRotateGestures}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_uiRotateGestures=7;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#uiScrollGestures}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_uiScrollGestures=8;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#uiTiltGestures}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_uiTiltGestures=9;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#uiZoomControls}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_uiZoomControls=10;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#uiZoomGestures}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_uiZoomGestures=11;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#useViewLifecycle}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_useViewLifecycle=12;
        /**
		 * <p>This symbol is the offset where the {@link R.attr#zOrderOnTop}
		* attribute's value can be found in the {@link #MapAttrs} array.
		*/
        public static final int MapAttrs_zOrderOnTop=13;
    }
}
