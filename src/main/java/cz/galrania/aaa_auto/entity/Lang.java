/*
 * Holds the user-facing text strings for one language, filled by Gson from a JSON object whose
 * keys are named by each field's @SerializedName annotation. Gson builds the instance through the
 * implicit no-argument constructor and writes the private fields by reflection, so the setters are
 * not on the parsing path; they only let other code replace a single string later. Every field is
 * a String, and any key absent from the input leaves its field null, which the matching getter
 * then returns as is. The five walkthrough texts are the one group read together, as a fresh array
 * from getWalkthroughs.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Java supplies a public no-argument one and no field has an
 * initial value. An instance created in code rather than parsed returns null from every getter
 * until the setters are called. Written back out with a default Gson, the output uses the
 * annotated keys, not the field names, and leaves out null fields.
 */
public class Lang {

    /**
     * The WALKTHROUGH-1 to WALKTHROUGH-5 keys use hyphens where most keys here use underscores,
     * and Gson matches the whole key, including case and punctuation. These five fields have no
     * getter or setter of their own. getWalkthroughs is the only method in the class that reads
     * them and none writes them, so within this class only deserialization fills them.
     */
    @SerializedName("WALKTHROUGH-1")
    private String mWalkThrough1;
    @SerializedName("WALKTHROUGH-2")
    private String mWalkThrough2;
    @SerializedName("WALKTHROUGH-3")
    private String mWalkThrough3;
    @SerializedName("WALKTHROUGH-4")
    private String mWalkThrough4;
    @SerializedName("WALKTHROUGH-5")
    private String mWalkThrough5;
    /**
     * WALKTHROUGH_TITLE uses an underscore while the numbered pages above use hyphens. An input
     * key with the other separator matches nothing, and Gson skips keys it cannot map without
     * raising an error, so the field just stays null.
     */
    @SerializedName("WALKTHROUGH_TITLE")
    private String mWalkThroughTitle;
    @SerializedName("WALKTHROUGH_SKIP")
    private String walkthrough_skip;
    /**
     * The key ends in SEARCH_CARS while the field ends in search. Only the annotation value is
     * compared with the input, so the mismatch does not affect which JSON entry fills it.
     */
    @SerializedName("WALKTHROUGH_SEARCH_CARS")
    private String walkthrough_search;
    /**
     * BRAND_TITLE and MODEL_TITLE are separate keys from the combined BRAND_MODEL_TITLE below.
     * Each maps to its own field, so supplying one in the JSON leaves the others null.
     */
    @SerializedName("BRAND_TITLE")
    private String brandTitle;
    @SerializedName("MODEL_TITLE")
    private String modelTitle;
    /**
     * Many search-filter labels come as a pair of a *_TITLE key and a *_PLACEHOLDER_TITLE key,
     * here BRAND_MODEL_TITLE and BRAND_MODEL_PLACEHOLDER_TITLE. Each half is a field of its own,
     * so the input can carry one half while the other stays null.
     */
    @SerializedName("BRAND_MODEL_TITLE")
    private String brandModelTitle;
    @SerializedName("BRAND_MODEL_PLACEHOLDER_TITLE")
    private String brandModelPlaceholderTitle;
    @SerializedName("COACHWORK_TITLE")
    private String coachworkTitle;
    @SerializedName("COACHWORK_PLACEHOLDER_TITLE")
    private String coachworkPlaceholderTitle;
    @SerializedName("FUEL_TITLE")
    private String fuelTitle;
    /**
     * The accessors for this field are getFuelPlaceHolderTitle and setFuelPlaceHolderTitle, with a
     * capital H, unlike the other placeholder accessors. Callers must use that exact spelling.
     */
    @SerializedName("FUEL_PLACEHOLDER_TITLE")
    private String fuelPlaceHolderTitle;
    @SerializedName("MILEAGE_TITLE")
    private String mileageTitle;
    @SerializedName("MILEAGE_PLACEHOLDER_TITLE")
    private String mileagePlaceholderTitle;
    @SerializedName("PRICE_TITLE")
    private String priceTitle;
    @SerializedName("YEAR_TITLE")
    private String yearTitle;
    /**
     * EXTENDED_SEARCH_TITLE and DISABLE_EXTENDED_SEARCH_TITLE are independent keys. Nothing in
     * this class derives one text from the other.
     */
    @SerializedName("EXTENDED_SEARCH_TITLE")
    private String extendedSearchTitle;
    @SerializedName("GEARBOX_TITLE")
    private String gearboxTitle;
    @SerializedName("GEARBOX_PLACEHOLDER_TITLE")
    private String gearboxPlaceholderTitle;
    @SerializedName("DISPLACEMENT_TITLE")
    private String displacementTitle;
    @SerializedName("DISPLACEMENT_PLACEHOLDER_TITLE")
    private String displacementPlaceholderTitle;
    @SerializedName("PERFORMANCE_TITLE")
    private String performanceTitle;
    @SerializedName("PERFORMANCE_PLACEHOLDER_TITLE")
    private String performancePlaceholderTitle;
    @SerializedName("COLOR_TITLE")
    private String colorTitle;
    /**
     * The key is COLOR_PLACEHOLDER_TITLE, but the field and its accessors are spelled
     * colorPlacehodlerTittle. The JSON side depends only on the annotation, and Java callers must
     * use the accessor names as written.
     */
    @SerializedName("COLOR_PLACEHOLDER_TITLE")
    private String colorPlacehodlerTittle;
    /**
     * DRIVE_4X4_TITLE pairs with the 4X4_PLACEHOLDER key further down rather than a
     * DRIVE_4X4_PLACEHOLDER_TITLE key, so the two halves of this label follow different key
     * patterns.
     */
    @SerializedName("DRIVE_4X4_TITLE")
    private String drive4x4Title;
    @SerializedName("DISABLE_EXTENDED_SEARCH_TITLE")
    private String disableExtendedSearchTitle;
    /**
     * ACTIONS_TITLE is the label itself, and ACTIONS_NO_RESULTS further down is a separate key
     * with its own field and accessors.
     */
    @SerializedName("ACTIONS_TITLE")
    private String actionsTitle;
    @SerializedName("STORED_SEARCHES_TITLE")
    private String storedSearchesTitle;
    /**
     * PLACEHOLDER_TITLE is a bare key with no screen prefix. Keys are compared as whole strings,
     * so this entry neither fills nor is filled by any of the *_PLACEHOLDER_TITLE keys.
     */
    @SerializedName("PLACEHOLDER_TITLE")
    private String placeholderTitle;
    /**
     * The singular CAR_TITLE, the plural CARS_TITLE and FROM_CARS_TITLE are three stored strings.
     * The class does no pluralisation, so choosing among them by count is up to the caller.
     */
    @SerializedName("CAR_TITLE")
    private String carTitle;
    @SerializedName("CARS_TITLE")
    private String carsTitle;
    @SerializedName("FROM_CARS_TITLE")
    private String fromCarsTitle;
    @SerializedName("MY_AAA_TITLE")
    private String myAAATitle;
    @SerializedName("PROFILE_TITLE")
    private String profileTitle;
    /**
     * MESSAGES_TITLE is separate from NO_MESSAGES_TEXT further down. A screen that needs both a
     * heading and an empty-state text reads two keys.
     */
    @SerializedName("MESSAGES_TITLE")
    private String messagesTitle;
    @SerializedName("SETTINGS_TITLE")
    private String settingsTitle;
    /**
     * TERMS_OF_USE_TITLE holds the heading, and TERMS_OF_USE further down is a different key with
     * its own field. Reading getTermsOfUseTitle does not return the TERMS_OF_USE value.
     */
    @SerializedName("TERMS_OF_USE_TITLE")
    private String termsOfUseTitle;
    @SerializedName("PASSWORD_TITLE")
    private String passwordTitle;
    @SerializedName("RESET_PASSWORD_TITLE")
    private String resetPasswordTitle;
    @SerializedName("EMAIL_TITLE")
    private String emailTitle;
    /**
     * Gson drops input keys that match no annotation. An input key differing even by one letter
     * from SUCCESS_FOGOTTEN_PASSWORD_TITLE or SUCCESS_FOGOTTEN_PASSWORD_MESSAGE is lost without an
     * error, and these fields stay null.
     */
    @SerializedName("SUCCESS_FOGOTTEN_PASSWORD_TITLE")
    private String successFogottenPasswordTitle;
    @SerializedName("SUCCESS_FOGOTTEN_PASSWORD_MESSAGE")
    private String successFogottenPasswordMessage;
    /**
     * BOOK_TITLE, BOOK_CAR_TITLE and the lowercase book_title_large further down are three
     * distinct keys with separate fields. Replacing one through its setter leaves the others
     * unchanged.
     */
    @SerializedName("BOOK_TITLE")
    private String bookTitle;
    @SerializedName("BOOK_CAR_TITLE")
    private String bookCarTitle;
    @SerializedName("UPDATE_TITLE")
    private String updateTitle;
    @SerializedName("LOGOUT_TITLE")
    private String logoutTitle;
    /**
     * WANT_TO_LOGOUT_MESSAGE_TITLE is independent of LOGOUT_TITLE and LOGOUT_ACTION_TITLE. A
     * logout confirmation that uses all three depends on three separate entries in the input.
     */
    @SerializedName("WANT_TO_LOGOUT_MESSAGE_TITLE")
    private String wantToLogoutMessageTitle;
    /**
     * The profile form fields each have a title key and a placeholder key: first name, last name,
     * phone, email, old, new and retyped password. Each of the fourteen strings can be present or
     * null on its own.
     */
    @SerializedName("FIRST_NAME_TITLE")
    private String firstNameTitle;
    @SerializedName("FIRST_NAME_PLACEHOLDER_TITLE")
    private String firstNamePlaceholderTitle;
    @SerializedName("LAST_NAME_TITLE")
    private String lastNameTitle;
    @SerializedName("LAST_NAME_PLACEHOLDER_TITLE")
    private String lastNamePlaceholderTitle;
    @SerializedName("PHONE_TITLE")
    private String phoneTitle;
    @SerializedName("PHONE_PLACEHOLDER_TITLE")
    private String phonePlaceholderTitle;
    @SerializedName("EMAIL_PLACEHOLDER_TITLE")
    private String emailPlaceholderTitle;
    @SerializedName("OLD_PASSWORD_TITLE")
    private String oldPasswordTitle;
    @SerializedName("OLD_PASSWORD_PLACEHOLDER_TITLE")
    private String oldPasswordPlaceholderTitle;
    @SerializedName("NEW_PASSWORD_TITLE")
    private String newPasswordTitle;
    /**
     * NEW_PASSWORD_PLACEHOLDER_TITLE is stored in nesPassWordPlaceholderTitle. The only accessors
     * are getNesPassWordPlaceholderTitle and its setter, and there is no newPassword-named getter
     * for the placeholder.
     */
    @SerializedName("NEW_PASSWORD_PLACEHOLDER_TITLE")
    private String nesPassWordPlaceholderTitle;
    @SerializedName("RETYPE_PASSWORD_TITLE")
    private String retypePasswordTitle;
    @SerializedName("RETYPE_PASSWORD_PLACEHOLDER_TITLE")
    private String retypePasswordPlaceholderTitle;
    @SerializedName("CHANGE_PASSWORD_TITLE")
    private String changePasswordTitle;
    @SerializedName("CHANGE_PASSWORD_SECTION_TITLE")
    private String changePasswordSectionTitle;
    /**
     * LOGOUT_ACTION_TITLE is stored in logtouActionTitle, read through getLogtouActionTitle. It is
     * separate from LOGOUT_TITLE, which has its own getLogoutTitle.
     */
    @SerializedName("LOGOUT_ACTION_TITLE")
    private String logtouActionTitle;
    /**
     * CAR_PARK_TITLE, with an underscore, and CARPARK_TITLE, without one, are two different keys.
     * They are held in catParkTitle and carparkTitle and read through getCatParkTitle and
     * getCarparkTitle. The input may supply either, both or neither, and nothing here falls back
     * from one to the other.
     */
    @SerializedName("CAR_PARK_TITLE")
    private String catParkTitle;
    @SerializedName("CARPARK_TITLE")
    private String carparkTitle;
    /**
     * The key No_results_found is in mixed case, and Gson matches case-sensitively, so an
     * uppercase NO_RESULTS_FOUND in the input would not fill it. SEARCH_NO_RESULTS_FOUNT further
     * down is another key with its own field.
     */
    @SerializedName("No_results_found")
    private String noResultFound;
    @SerializedName("CAR_SEARCH_TITLE")
    private String carSearchTitle;
    @SerializedName("CAR_LIST_SEARCH_RESULTS")
    private String carListSearchResults;
    @SerializedName("MAP_TITLE")
    private String mapTitle;
    @SerializedName("BUTTON_SAVE_TITLE")
    private String buttonSaveTitle;
    /**
     * The key CAR_PRICE_SPECIAL_LOAN is read through getPriceLoanTitle, whose name does not follow
     * the key. To trace where a JSON key ends up, search for the annotation value rather than
     * guessing from accessor names.
     */
    @SerializedName("CAR_PRICE_SPECIAL_LOAN")
    private String priceLoanTitle;
    @SerializedName("PRICE_LEASING_TITLE")
    private String priceLeasingTitle;
    /**
     * The first block pairs one AAA_WHY_1_TITLE with one AAA_WHY_1_TEXT. The second block, below,
     * has a single title but three text variants.
     */
    @SerializedName("AAA_WHY_1_TITLE")
    private String aaaWhy1Title;
    @SerializedName("AAA_WHY_1_TEXT")
    private String aaaWhy1Text;
    @SerializedName("AAA_WHY_2_TITLE")
    private String aaaWhy2Title;
    /**
     * AAA_WHY_2 has three text keys with the suffixes _CZ, _SK and _RU, all parsed from the same
     * JSON object into three fields. The class stores them side by side and has no method that
     * picks one, so the caller chooses which getter to use.
     */
    @SerializedName("AAA_WHY_2_TEXT_CZ")
    private String aaaWhy2TextCz;
    @SerializedName("AAA_WHY_2_TEXT_SK")
    private String aaaWhy2TextSk;
    @SerializedName("AAA_WHY_2_TEXT_RU")
    private String aaaWhy2TextRu;
    /**
     * The STORED_SEARCHES_* keys each fill their own field, separate from STORED_SEARCHES_TITLE
     * above and from the lowercase saved_seach_large_title and saved_history_large_title keys near
     * the end.
     */
    @SerializedName("STORED_SEARCHES_STORED_TITLE")
    private String storedSearchesStoredTitle;
    @SerializedName("STORED_SEARCHES_HISTORY_TITLE")
    private String storedSearchesHistoryTitle;
    @SerializedName("STORED_SEARCHES_UNDEFINED_BRANCH_TITLE")
    private String storedSearchesUndefinedBranchTitle;
    @SerializedName("STORED_SEARCHES_SCREEN_TITLE")
    private String storedSearchesScreenTitle;
    /**
     * saved_delete and saved_ab_delete are lowercase keys in a mostly uppercase set. Because
     * matching is case-sensitive, the JSON must carry them in this exact lowercase form.
     */
    @SerializedName("saved_delete")
    private String savedDelete;
    @SerializedName("saved_ab_delete")
    private String savedAbDelete;
    @SerializedName("PREFER_MARKET_TITLE")
    private String preferMarketTitle;
    /**
     * NOTIFICATIONS_SENDING_TITLE is stored in notificattionsSendingTitle, and its accessors carry
     * the same double t. A caller writing getNotificationsSendingTitle would not compile against
     * this class.
     */
    @SerializedName("NOTIFICATIONS_SENDING_TITLE")
    private String notificattionsSendingTitle;
    @SerializedName("SETTINGS_SCREEN_TITLE")
    private String settingsScreenTitle;
    @SerializedName("BOOK_MSG_TITLE")
    private String bookMsgTitle;
    /**
     * The MESSAGE_* keys come as title and placeholder pairs for name and telephone, then an email
     * pair. MESSAGE_TEXT_PLACEHOLDER for the message body is declared much further down.
     */
    @SerializedName("MESSAGE_NAME_TITLE")
    private String messageNameTitle;
    @SerializedName("MESSAGE_NAME_PLACEHOLDER_TITLE")
    private String messageNamePlaceholderTitle;
    @SerializedName("MESSAGE_TEL_TITLE")
    private String messageTelTitle;
    @SerializedName("MESSAGE_TEL_PLACEHOLDER_TITLE")
    private String messageTelPlaceholderTitle;
    /**
     * MESSAGE_TEL_EMAIL has no _TITLE suffix, unlike the neighbouring MESSAGE_TEL_TITLE, and its
     * placeholder key ends in _PLACEHOLDER rather than _PLACEHOLDER_TITLE. Both are matched
     * exactly as written.
     */
    @SerializedName("MESSAGE_TEL_EMAIL")
    private String messageTelEmail;
    @SerializedName("MESSAGE_TEL_EMAIL_PLACEHOLDER")
    private String messageTelEmailPlaceholder;
    @SerializedName("BOOK_CUSTOMER_CONTACT_TITLE")
    private String bookCustomerContactTitle;
    @SerializedName("BOOK_THANK_YOU_TITLE")
    private String bookThankYouTitle;
    @SerializedName("BOOK_WE_WILL_CONTACT_YOU_TITLE")
    private String bookWeWillContactYouTitle;
    /**
     * DEPOSIT_TITLE and PAYMENTS_TITLE are separate from CAR_CALC_DEPOSIT_PERCENT and
     * CAR_CALC_PAYMENTS_NUMBER further down. A calculator screen may use either pair, and each
     * pair can be present without the other.
     */
    @SerializedName("DEPOSIT_TITLE")
    private String depositTitle;
    @SerializedName("PAYMENTS_TITLE")
    private String paymentsTitle;
    /**
     * CALCALCULATOR_SEND_TITLE is the exact key that fills calculatorSendTitle, and the field and
     * accessors use a different spelling. Changing the annotation to match the field would stop
     * this text being filled from input that uses the current key.
     */
    @SerializedName("CALCALCULATOR_SEND_TITLE")
    private String calculatorSendTitle;
    @SerializedName("CAR_DETAIL_CALCULATOR_TITLE")
    private String carDetailCalculatorTitle;
    /**
     * CAR_DETAIL_CALCULATOR_TITLE and CAR_DETAIL_BOOK_TITLE have lowercase counterparts further
     * down, car_detail_calc_large and car_detail_book_large, held in their own fields. Each getter
     * returns only its own key's value.
     */
    @SerializedName("CAR_DETAIL_BOOK_TITLE")
    private String carDetailBookTitle;
    @SerializedName("CAR_LIST_PRICE_CASH_TITLE")
    private String carListPriceCashTitle;
    @SerializedName("CAR_LIST_DPH_PRICE_TITLE")
    private String carListDphPriceTitle;
    /**
     * CURRENCY_TITLE is a plain text value. The class does no formatting or number handling, so
     * any price shown next to it is put together by the caller.
     */
    @SerializedName("CURRENCY_TITLE")
    private String currencyTitle;
    @SerializedName("REPURCHASE_SCREEN_TITLE")
    private String repurchaseScreenTitle;
    @SerializedName("CONTACT_HQ_TITLE")
    private String contactHqTitle;
    /**
     * The key FOGOT_PASSWORD_MESSAGE_TITLE is stored in forgotPasswordMessageTitle. The field and
     * getForgotPasswordMessageTitle use a spelling that differs from the key, while the
     * SUCCESS_FOGOTTEN_* fields above keep the key's spelling.
     */
    @SerializedName("FOGOT_PASSWORD_MESSAGE_TITLE")
    private String forgotPasswordMessageTitle;
    @SerializedName("SHOP_LIST_TITLE")
    private String shopListTitle;
    @SerializedName("LOGIN_TITLE")
    private String loginTitle;
    @SerializedName("MENU_CALL_PHONE_TITLE")
    private String menuCallPhoneTitle;
    /**
     * PRICING_DOESNT_MATTER and SEARCH_DOESNT_MATTER are two keys for what may be the same wording
     * in different places. Filling one does not fill the other.
     */
    @SerializedName("PRICING_DOESNT_MATTER")
    private String pricingDoesntMatter;
    /**
     * The bare NO and YES keys are general labels with their own fields, separate from rate_yes
     * and rate_no further down. A dialog built from one pair is unaffected by whether the other is
     * present.
     */
    @SerializedName("NO")
    private String no;
    @SerializedName("YES")
    private String yes;
    /**
     * REGISTRATION_CONDITIONS_TITLE and REGISTRATION_READ_CONDITIONS_TITLE are distinct keys, and
     * NEED_CONFIRM_AGREEMENT_TITLE further down is a third. A registration form that shows all
     * three needs all three in the input.
     */
    @SerializedName("REGISTRATION_CONDITIONS_TITLE")
    private String registrationConditionsTitle;
    @SerializedName("REGISTRATION_READ_CONDITIONS_TITLE")
    private String registrationReadConditionsTitle;
    /**
     * The key REGIST_BUTTON_TITLE fills registrationButtonTitle. It is unrelated to
     * BUTTON_REGISTER further down, which fills buttonRegister, so the two register buttons can
     * carry different text.
     */
    @SerializedName("REGIST_BUTTON_TITLE")
    private String registrationButtonTitle;
    @SerializedName("SEARCH_DOESNT_MATTER")
    private String searchDoesntMatter;
    @SerializedName("SEARCH_BUTTON")
    private String searchButton;
    /**
     * SEARCH_VAT_TAX is a label string only. No tax arithmetic happens in this class.
     */
    @SerializedName("SEARCH_VAT_TAX")
    private String searchVatTax;
    /**
     * PRICING_4X4, DRIVE_4X4_TITLE and 4X4_PLACEHOLDER are three independent keys for
     * four-wheel-drive labels. Each has its own accessor pair.
     */
    @SerializedName("PRICING_4X4")
    private String pricing4x4;
    @SerializedName("SEARCH_NAVIGATION")
    private String searchNavigation;
    /**
     * SEARCH_AUTO_AIRCONDITION and SEARCH_AIRCONDITION are separate keys, stored in adjacent
     * fields. Their getters are far apart in the class, with getSearchAircondition placed near the
     * end.
     */
    @SerializedName("SEARCH_AUTO_AIRCONDITION")
    private String searchAutoAircondition;
    @SerializedName("SEARCH_AIRCONDITION")
    private String searchAircondition;
    @SerializedName("SEARCH_AUTO_PARK_ASSISTANT")
    private String searchAutoParkAssistant;
    @SerializedName("SEARCH_TEMPOMAT")
    private String searchTempomat;
    @SerializedName("SEARCH_XENON")
    private String searchXenon;
    @SerializedName("SEARCH_HEATED_SEATS")
    private String searchHeatedSeats;
    @SerializedName("SEARCH_LEATHER_SEATS")
    private String searchLeatherSeats;
    @SerializedName("SEARCH_HITCH")
    private String searchHitch;
    @SerializedName("SEARCH_ROOF_RACK")
    private String searchRoofRack;
    /**
     * BUTTON_DONE, BUTTON_EDIT, BUTTON_OK and BUTTON_CONTINUE each have their own field.
     * compare_menu_done further down is another done label that is not shared with BUTTON_DONE.
     */
    @SerializedName("BUTTON_DONE")
    private String buttonDone;
    @SerializedName("BUTTON_EDIT")
    private String buttonEdit;
    @SerializedName("FORM_BACK")
    private String formBack;
    /**
     * SEARCH_NO_RESULTS_FOUNT is matched exactly as written. It is stored in searchnoResultsFound,
     * whose accessors use a lowercase n in getSearchnoResultsFound.
     */
    @SerializedName("SEARCH_NO_RESULTS_FOUNT")
    private String searchnoResultsFound;
    @SerializedName("BUTTON_OK")
    private String buttonOk;
    @SerializedName("MORE_INFO_TITLE")
    private String moreInfoTitle;
    @SerializedName("HIDE_MORE_INFO_TITLE")
    private String hideMoreInfoTitle;
    /**
     * The search_menu_clear and search_sort_* keys are lowercase. There are six sort labels, for
     * maximum price, minimum price, year, mileage, performance and cash, and each is looked up
     * independently.
     */
    @SerializedName("search_menu_clear")
    private String searchMenuClear;
    @SerializedName("search_sort_max_price")
    private String searchSortMaxPrice;
    @SerializedName("search_sort_min_price")
    private String searchSortMinPrice;
    @SerializedName("search_sort_year")
    private String searchSortYear;
    @SerializedName("search_sort_mileage")
    private String searchSortMileage;
    @SerializedName("search_sort_performance")
    private String searchSortPerformance;
    @SerializedName("search_sort_cash")
    private String searchSortCash;
    /**
     * SEARCH_STORED_TITLE is stored in searchResultSaveSuccess, so the getter name does not show
     * the key. The setter's parameter is named searchResultSaceSuccess, which callers never see
     * because Java parameter names are not part of a call.
     */
    @SerializedName("SEARCH_STORED_TITLE")
    private String searchResultSaveSuccess;
    @SerializedName("ACTIONS_NO_RESULTS")
    private String actionsNoResults;
    /**
     * ERROR_DESC_USER_WAS_SIGNED_OFF holds message text only. Detecting the signed-off state
     * happens outside this class, which just returns whatever string was parsed.
     */
    @SerializedName("ERROR_DESC_USER_WAS_SIGNED_OFF")
    private String errorDescUserWasSignedOff;
    @SerializedName("BUTTON_LOGIN")
    private String buttonLogin;
    /**
     * The VERIFICATION_* keys plus VERIFICATION_USER_PROFILE_NOT_COMPLETE below make up the
     * verification texts. Each is an independent field that may be null if its key is missing.
     */
    @SerializedName("VERIFICATION_VERIFICATION_REQUIRED")
    private String verificationVerificationRequired;
    @SerializedName("VERIFICATION_PLACEHOLDER")
    private String verificationPlaceholder;
    @SerializedName("VERIFICATION_MESSAGE")
    private String verificationMessage;
    @SerializedName("BUTTON_CONTINUE")
    private String buttonContinue;
    @SerializedName("PARTS_CONGRATULATION")
    private String partsCongratulation;
    @SerializedName("VERIFICATION_USER_PROFILE_NOT_COMPLETE")
    private String verificationUserProfileNotComplete;
    /**
     * Contact values such as CONTACT_EMAIL, CONTACT_TEL and CONTACT_ADDRESS go through no
     * validation or normalisation here. An empty string in the JSON comes back as an empty string,
     * and a missing key comes back as null.
     */
    @SerializedName("CONTACT_EMAIL")
    private String contactEmail;
    @SerializedName("CONTACT_TEL")
    private String contactTel;
    @SerializedName("CONTACT_ADDRESS")
    private String contactAddress;
    @SerializedName("CONTACTS_CONTACT_US")
    private String contactsContactUs;
    /**
     * The key Cancel has only its first letter capitalised. With case-sensitive matching, CANCEL
     * or cancel in the input would leave this field null.
     */
    @SerializedName("Cancel")
    private String cancel;
    /**
     * The keys mention a percent and a number, but both fields are Strings holding label text. The
     * class does no numeric parsing, and any deposit or payment values are handled elsewhere.
     */
    @SerializedName("CAR_CALC_DEPOSIT_PERCENT")
    private String carCalcDepositPercent;
    @SerializedName("CAR_CALC_PAYMENTS_NUMBER")
    private String carCalcPaymentsNumber;
    /**
     * REGISTRATION_RETYPE_PASSWORD and its placeholder are separate from RETYPE_PASSWORD_TITLE and
     * RETYPE_PASSWORD_PLACEHOLDER_TITLE above. The registration screen and the password-change
     * screen can therefore show different texts.
     */
    @SerializedName("REGISTRATION_RETYPE_PASSWORD")
    private String registrationRetypePassword;
    @SerializedName("REGISTRATION_RETYPE_PASSWORD_PLACEHOLDER")
    private String registrationRetypePasswordPlaceholder;
    @SerializedName("REGISTRATION_SCREEN_TITLE")
    private String registrationScreenTitle;
    @SerializedName("NEED_CONFIRM_AGREEMENT_TITLE")
    private String needConfirmAgreementTitle;
    @SerializedName("INFO_SCREEN_TITLE")
    private String infoScreenTitle;
    /**
     * AAA_CONTACT, AAA_WHY_AAA and AAA_SHOPS are three keys with one field each. Their accessors
     * use the same casing pattern as getAaaWhy1Title.
     */
    @SerializedName("AAA_CONTACT")
    private String aaaContact;
    @SerializedName("AAA_WHY_AAA")
    private String aaaWhyAaa;
    @SerializedName("AAA_SHOPS")
    private String aaaShops;
    /**
     * BRAND_MODEL and BRAND_MODEL_PLACEHOLDER sit beside BRAND_MODEL_TITLE and
     * BRAND_MODEL_PLACEHOLDER_TITLE under shorter keys. They are separate fields read through
     * getBrandModel and getBrandModelPlaceholder, so a screen using one set is unaffected if the
     * JSON carries only the other.
     */
    @SerializedName("BRAND_MODEL")
    private String brandModel;
    @SerializedName("BRAND_MODEL_PLACEHOLDER")
    private String brandModelPlaceholder;
    /**
     * YEAR and YEAR_PLACEHOLDER are independent of YEAR_TITLE above and of car_detail_year and
     * compare_year further down. Five keys relate to the year, and none falls back to another.
     */
    @SerializedName("YEAR")
    private String year;
    @SerializedName("YEAR_PLACEHOLDER")
    private String yearPlaceholder;
    @SerializedName("FUEL")
    private String fuel;
    @SerializedName("FUEL_PLACEHOLDER")
    private String fuelPlaceholder;
    /**
     * KILOMETERS and KILOMETERS_PLACEHOLDER are separate from MILEAGE_TITLE and
     * MILEAGE_PLACEHOLDER_TITLE. Which pair appears depends on which getters a screen calls.
     */
    @SerializedName("KILOMETERS")
    private String kilometers;
    @SerializedName("KILOMETERS_PLACEHOLDER")
    private String kilometersPlaceholder;
    /**
     * PRICE and PRICE_PLACEHOLDER are separate from PRICE_TITLE above. getPrice returns label
     * text, not an amount.
     */
    @SerializedName("PRICE")
    private String price;
    @SerializedName("PRICE_PLACEHOLDER")
    private String pricePlaceholder;
    @SerializedName("CAR_DESCRIPTION")
    private String carDescription;
    /**
     * 4X4_PLACEHOLDER starts with a digit, which is allowed in a JSON key but not at the start of
     * a Java identifier. The annotation lets the field carry a legal name, drive4x4Placeholder,
     * while matching that key.
     */
    @SerializedName("4X4_PLACEHOLDER")
    private String drive4x4Placeholder;
    @SerializedName("CONTACT_DATA")
    private String contactData;
    @SerializedName("SEND_BUTTON")
    private String sendButton;
    @SerializedName("PRICING_TITLE")
    private String pricingTitle;
    @SerializedName("BUTTON_PRICED_CARS")
    private String buttonPricedCars;
    /**
     * SEND_SUCCESS_MESSAGE and SEND_SUCCESS_TITLE are stored in sendSuccesMessage and
     * sendSuccesTitle, with one s at the end of Succes. The accessors carry the same spelling, and
     * the setters are declared title first, unlike the field order.
     */
    @SerializedName("SEND_SUCCESS_MESSAGE")
    private String sendSuccesMessage;
    @SerializedName("SEND_SUCCESS_TITLE")
    private String sendSuccesTitle;
    @SerializedName("CAR_DETAIL_PRICE")
    private String carDetailPrice;
    @SerializedName("CAR_DETAIL_MILEAGE")
    private String carDetailMileage;
    /**
     * UNIT_KM is a separate unit label. The class does no joining, so placing it next to a mileage
     * value is left to the caller.
     */
    @SerializedName("UNIT_KM")
    private String unitKm;
    @SerializedName("CAR_DETAIL_MOTOR")
    private String carDetailMotor;
    @SerializedName("CAR_DETAIL_CATEGORY")
    private String carDetailCategory;
    /**
     * CATEGORY_NEW and CATEGORY_USED are two candidate values for the CAR_DETAIL_CATEGORY label.
     * Choosing between them by a car's state happens outside this class.
     */
    @SerializedName("CATEGORY_NEW")
    private String categoryNew;
    @SerializedName("CATEGORY_USED")
    private String categoryUsed;
    @SerializedName("CAR_DETAIL_PRICE_WITHOUT_VAT")
    private String carDetailPriceWithoutVat;
    @SerializedName("CAR_DETAIL_LEASING_PRICE")
    private String carDetailLeasingPrice;
    @SerializedName("CAR_DETAIL_COACHWORK")
    private String carDetailCoachwork;
    /**
     * CAR_DETAIL_GEARBOX is stored in carDetailgearbox with a lowercase g, so the accessors are
     * getCarDetailgearbox and setCarDetailgearbox, unlike the other CarDetail accessors.
     */
    @SerializedName("CAR_DETAIL_GEARBOX")
    private String carDetailgearbox;
    @SerializedName("CAR_DETAIL_FUEL")
    private String carDetailFuel;
    @SerializedName("CAR_DETAIL_DPH")
    private String carDetailDph;
    @SerializedName("CAR_DETAIL_DRIVE")
    private String carDetailDrive;
    @SerializedName("CAR_DETAIL_COLOR")
    private String carDetailColor;
    @SerializedName("CAR_DETAIL_STK")
    private String carDetailStk;
    @SerializedName("CAR_DETAIL_DESCRIPTION")
    private String carDetailDescription;
    @SerializedName("CALL_FREE")
    private String callFree;
    @SerializedName("CAR_DETAIL_SCREEN_TITLE")
    private String carDetailScreenTitle;
    /**
     * The minus and plus car-park button labels are separate keys. ADDED_TO_CAR_PARK and
     * REMOVED_FROM_CAR_PARK below hold the matching confirmations, each of which may be null
     * independently.
     */
    @SerializedName("CAR_DETAIL_CARPARK_MINUS_BUTTON")
    private String carDetailCarparkMinusButton;
    @SerializedName("CAR_DETAIL_CARPARK_PLUS_BUTTON")
    private String carDetailCarparkPlusButton;
    /**
     * search_result_cab is a lowercase key among uppercase neighbours and is matched exactly in
     * that form.
     */
    @SerializedName("search_result_cab")
    private String searchResultCab;
    @SerializedName("ADDED_TO_CAR_PARK")
    private String addedToCarPark;
    @SerializedName("REMOVED_FROM_CAR_PARK")
    private String removedFromCarPark;
    /**
     * car_detail_share_choose is lowercase, while the related car_detail_share further down has
     * its own field. The two are not linked.
     */
    @SerializedName("car_detail_share_choose")
    private String carDetailShareChoose;
    @SerializedName("BUTTON_COMPETITION")
    private String buttonCompetition;
    @SerializedName("CAR_REPURCHASE_TITLE")
    private String carRepurchaseTitle;
    @SerializedName("AAA_AUTO_TITLE")
    private String aaaAutoTitle;
    @SerializedName("LOGIN_USERNAME_PLACEHOLDER")
    private String loginUsernamePlaceholder;
    @SerializedName("LOGIN_PASSWORD_PLACEHOLDER")
    private String loginPasswordPlaceholder;
    @SerializedName("BUTTON_REGISTER")
    private String buttonRegister;
    @SerializedName("BUTTON_FORGOTTEN_PASSWORD")
    private String buttonForgottenPassword;
    /**
     * MODEL_PLACEHOLDER_TITLE is declared here, far from MODEL_TITLE near the top, and its
     * accessors are likewise near the end of the class. Field order has no effect on Gson
     * matching.
     */
    @SerializedName("MODEL_PLACEHOLDER_TITLE")
    private String modelPlaceholderTitle;
    @SerializedName("MESSAGE_TEXT_PLACEHOLDER")
    private String messageTextPlaceholder;
    @SerializedName("SETTINGS_ABOUT_TITLE")
    private String settingsAboutTitle;
    /**
     * PRICE_SHORT_TERMS fills shortTerms and CAR_PRICE_BASE_CASH fills priceCashTitle. Neither
     * field name contains its key, so searching the annotations is the reliable way to find them.
     */
    @SerializedName("PRICE_SHORT_TERMS")
    private String shortTerms;
    @SerializedName("CAR_PRICE_BASE_CASH")
    private String priceCashTitle;
    /**
     * CAR_PRICE_VAT fills priceVAT, read through getPriceVAT with uppercase VAT, unlike
     * getSearchVatTax and getCarDetailPriceWithoutVat.
     */
    @SerializedName("CAR_PRICE_VAT")
    private String priceVAT;
    @SerializedName("RPSN_TITLE")
    private String rpsnTitle;
    /**
     * RPSN_TEXT_VALUE is stored in rpsnValue, read through getRpsnValue. Despite the name it holds
     * whatever string the JSON supplies, and the class does no numeric conversion.
     */
    @SerializedName("RPSN_TEXT_VALUE")
    private String rpsnValue;
    @SerializedName("TERMS_OF_USE")
    private String termsOfUse;
    @SerializedName("PRICE_IMPORT_TERMS")
    private String priceImportTerms;
    /**
     * ERROR is a generic key with a single field. Specific error texts such as
     * ERROR_DESC_USER_WAS_SIGNED_OFF are separate and do not fall back to it.
     */
    @SerializedName("ERROR")
    private String error;
    /**
     * BOOK_EMAIL_IS_NOT_VALID and BOOK_PHONE_IS_NOT_VALID fill emailNotValid and phoneNotValid.
     * They hold only message text, since the class does no email or phone checking itself.
     */
    @SerializedName("BOOK_EMAIL_IS_NOT_VALID")
    private String emailNotValid;
    @SerializedName("BOOK_PHONE_IS_NOT_VALID")
    private String phoneNotValid;
    @SerializedName("NO_MESSAGES_TEXT")
    private String noMessagesText;
    /**
     * CAR_CALC_REPRESENTATIVE_EXAMPLE is stored as plain text. Any placeholders inside it would
     * have to be filled by the caller, because no formatting happens here.
     */
    @SerializedName("CAR_CALC_REPRESENTATIVE_EXAMPLE")
    private String calcRepresentativeExample;
    /**
     * The lowercase car_detail_*, book_title_large and calc_title_large keys form a set beside the
     * uppercase CAR_DETAIL_* keys. Each still maps one-to-one to its own field.
     */
    @SerializedName("car_detail_calc_large")
    private String carDetailCalcLarge;
    @SerializedName("car_detail_book_large")
    private String carDetailBookLarge;
    @SerializedName("car_detail_compare")
    private String carDetailCompare;
    @SerializedName("car_detail_share")
    private String carDetailShare;
    @SerializedName("car_detail_calc_book_car_title")
    private String carDetailCalcBookCarTitle;
    @SerializedName("book_title_large")
    private String bookTitleLarge;
    @SerializedName("calc_title_large")
    private String calcTitleLarge;
    /**
     * The compare_* keys cover the comparison view: cart, move, menu items and one label per
     * compared attribute. compare_engine is the engine label, and no field here ties it to
     * CAR_DETAIL_MOTOR.
     */
    @SerializedName("compare_car_cart")
    private String compareCarCart;
    @SerializedName("compare_move")
    private String compareMove;
    @SerializedName("compare_menu_detail")
    private String compareMenuDetail;
    @SerializedName("compare_menu_done")
    private String compareMenuDone;
    @SerializedName("compare_brand")
    private String compareBrand;
    @SerializedName("compare_model")
    private String compareModel;
    @SerializedName("compare_leasing_price")
    private String compareLeasingPrice;
    @SerializedName("compare_cash_price")
    private String compareCashPrice;
    @SerializedName("compare_year")
    private String compareYear;
    @SerializedName("compare_mileage")
    private String compareMileage;
    @SerializedName("compare_engine")
    private String compareEngine;
    @SerializedName("compare_gearbox")
    private String compareGearbox;
    @SerializedName("compare_coachwork")
    private String compareCoachwork;
    @SerializedName("compare_fuel")
    private String compareFuel;
    /**
     * rate_msg, rate_yes, rate_no and rate_later are four separate strings. Nothing here checks
     * that all four are present, so a prompt built from them must allow for a null entry.
     */
    @SerializedName("rate_msg")
    private String rateMsg;
    @SerializedName("rate_yes")
    private String rateYes;
    @SerializedName("rate_no")
    private String rateNo;
    @SerializedName("rate_later")
    private String rateLater;
    /**
     * search_doors and search_seats each pair with a *_select key. Every one of these four may be
     * null independently.
     */
    @SerializedName("search_doors")
    private String searchDoors;
    @SerializedName("search_doors_select")
    private String searchDoorsSelect;
    @SerializedName("search_seats")
    private String searchSeats;
    @SerializedName("search_seats_select")
    private String searchSeatsSelect;
    /**
     * search_demostration is matched with that exact spelling, and the field and accessors use the
     * same spelling.
     */
    @SerializedName("search_demostration")
    private String searchDemostration;
    @SerializedName("search_new_additions")
    private String searchNewAdditions;
    @SerializedName("search_power_windows")
    private String searchPowerWindows;
    @SerializedName("search_esp")
    private String searchEsp;
    @SerializedName("search_power_seats")
    private String searchPowerSeats;
    /**
     * saved_seach_large_title is matched exactly as written, and the field and
     * getSavedSeachLargeTitle carry the same spelling.
     */
    @SerializedName("saved_seach_large_title")
    private String savedSeachLargeTitle;
    @SerializedName("saved_history_large_title")
    private String savedHistoryLargeTitle;
    @SerializedName("car_detail_year")
    private String carDetailYear;
    /**
     * The GDPR fields use an m prefix, so their accessors read getmGdprAgreementMarketing,
     * getmGdprAgreement and getmGdprAgreementText, with a lowercase m after get.
     */
    @SerializedName("GDPR_AGREEMENT_MARKETING")
    private String mGdprAgreementMarketing;
    @SerializedName("GDPR_AGREEMENT")
    private String mGdprAgreement;
    /**
     * GDPR_AGREEMENT_TEXT is the last declared field. New keys can go anywhere in the class, but
     * each annotation value must stay unique, because Gson rejects a class that declares two
     * fields with the same serialized name when it builds its adapter.
     */
    @SerializedName("GDPR_AGREEMENT_TEXT")
    private String mGdprAgreementText;

    /**
     * Returns the stored reference directly. String is immutable, so callers cannot change this
     * instance's text through it. The result is null when BRAND_TITLE was missing from the JSON or
     * set to null there.
     */
    public String getBrandTitle() {
        return brandTitle;
    }

    /**
     * Setters here take any value, including null, with no trimming or checks. Gson does not call
     * them while deserializing, so logic added to a setter would not run for parsed values.
     */
    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }

    public String getModelTitle() {
        return modelTitle;
    }

    public void setModelTitle(String modelTitle) {
        this.modelTitle = modelTitle;
    }

    /**
     * getBrandModelTitle reads BRAND_MODEL_TITLE, and getBrandModel further down reads the shorter
     * BRAND_MODEL key. The two getters never return each other's value.
     */
    public String getBrandModelTitle() {
        return brandModelTitle;
    }

    public void setBrandModelTitle(String brandModelTitle) {
        this.brandModelTitle = brandModelTitle;
    }

    public String getBrandModelPlaceholderTitle() {
        return brandModelPlaceholderTitle;
    }

    public void setBrandModelPlaceholderTitle(String brandModelPlaceholderTitle) {
        this.brandModelPlaceholderTitle = brandModelPlaceholderTitle;
    }

    public String getCoachworkTitle() {
        return coachworkTitle;
    }

    public void setCoachworkTitle(String coachworkTitle) {
        this.coachworkTitle = coachworkTitle;
    }

    public String getCoachworkPlaceholderTitle() {
        return coachworkPlaceholderTitle;
    }

    public void setCoachworkPlaceholderTitle(String coachworkPlaceholderTitle) {
        this.coachworkPlaceholderTitle = coachworkPlaceholderTitle;
    }

    public String getFuelTitle() {
        return fuelTitle;
    }

    public void setFuelTitle(String fuelTitle) {
        this.fuelTitle = fuelTitle;
    }

    /**
     * The accessor name keeps the capital H of fuelPlaceHolderTitle, while the key is
     * FUEL_PLACEHOLDER_TITLE. FUEL_PLACEHOLDER is read by getFuelPlaceholder further down.
     */
    public String getFuelPlaceHolderTitle() {
        return fuelPlaceHolderTitle;
    }

    public void setFuelPlaceHolderTitle(String fuelPlaceHolderTitle) {
        this.fuelPlaceHolderTitle = fuelPlaceHolderTitle;
    }

    public String getMileageTitle() {
        return mileageTitle;
    }

    public void setMileageTitle(String mileageTitle) {
        this.mileageTitle = mileageTitle;
    }

    public String getMileagePlaceholderTitle() {
        return mileagePlaceholderTitle;
    }

    public void setMileagePlaceholderTitle(String mileagePlaceholderTitle) {
        this.mileagePlaceholderTitle = mileagePlaceholderTitle;
    }

    public String getPriceTitle() {
        return priceTitle;
    }

    public void setPriceTitle(String priceTitle) {
        this.priceTitle = priceTitle;
    }

    public String getYearTitle() {
        return yearTitle;
    }

    public void setYearTitle(String yearTitle) {
        this.yearTitle = yearTitle;
    }

    public String getExtendedSearchTitle() {
        return extendedSearchTitle;
    }

    public void setExtendedSearchTitle(String extendedSearchTitle) {
        this.extendedSearchTitle = extendedSearchTitle;
    }

    public String getGearboxTitle() {
        return gearboxTitle;
    }

    public void setGearboxTitle(String gearboxTitle) {
        this.gearboxTitle = gearboxTitle;
    }

    public String getGearboxPlaceholderTitle() {
        return gearboxPlaceholderTitle;
    }

    public void setGearboxPlaceholderTitle(String gearboxPlaceholderTitle) {
        this.gearboxPlaceholderTitle = gearboxPlaceholderTitle;
    }

    public String getDisplacementTitle() {
        return displacementTitle;
    }

    public void setDisplacementTitle(String displacementTitle) {
        this.displacementTitle = displacementTitle;
    }

    public String getDisplacementPlaceholderTitle() {
        return displacementPlaceholderTitle;
    }

    public void setDisplacementPlaceholderTitle(String displacementPlaceholderTitle) {
        this.displacementPlaceholderTitle = displacementPlaceholderTitle;
    }

    public String getPerformanceTitle() {
        return performanceTitle;
    }

    public void setPerformanceTitle(String performanceTitle) {
        this.performanceTitle = performanceTitle;
    }

    public String getPerformancePlaceholderTitle() {
        return performancePlaceholderTitle;
    }

    public void setPerformancePlaceholderTitle(String performancePlaceholderTitle) {
        this.performancePlaceholderTitle = performancePlaceholderTitle;
    }

    public String getColorTitle() {
        return colorTitle;
    }

    public void setColorTitle(String colorTitle) {
        this.colorTitle = colorTitle;
    }

    /**
     * getColorPlacehodlerTittle is the only getter for COLOR_PLACEHOLDER_TITLE and must be called
     * by that name.
     */
    public String getColorPlacehodlerTittle() {
        return colorPlacehodlerTittle;
    }

    public void setColorPlacehodlerTittle(String colorPlacehodlerTittle) {
        this.colorPlacehodlerTittle = colorPlacehodlerTittle;
    }

    public String getDrive4x4Title() {
        return drive4x4Title;
    }

    public void setDrive4x4Title(String drive4x4Title) {
        this.drive4x4Title = drive4x4Title;
    }

    public String getDisableExtendedSearchTitle() {
        return disableExtendedSearchTitle;
    }

    public void setDisableExtendedSearchTitle(String disableExtendedSearchTitle) {
        this.disableExtendedSearchTitle = disableExtendedSearchTitle;
    }

    public String getStoredSearchesTitle() {
        return storedSearchesTitle;
    }

    public void setStoredSearchesTitle(String storedSearchesTitle) {
        this.storedSearchesTitle = storedSearchesTitle;
    }

    /**
     * Returns the bare PLACEHOLDER_TITLE value. It does not fall back to any screen-specific
     * placeholder when that key is missing.
     */
    public String getPlaceholderTitle() {
        return placeholderTitle;
    }

    public void setPlaceholderTitle(String placeholderTitle) {
        this.placeholderTitle = placeholderTitle;
    }

    public String getCarTitle() {
        return carTitle;
    }

    public void setCarTitle(String carTitle) {
        this.carTitle = carTitle;
    }

    public String getCarsTitle() {
        return carsTitle;
    }

    public void setCarsTitle(String carsTitle) {
        this.carsTitle = carsTitle;
    }

    public String getFromCarsTitle() {
        return fromCarsTitle;
    }

    public void setFromCarsTitle(String fromCarsTitle) {
        this.fromCarsTitle = fromCarsTitle;
    }

    /**
     * Accessor casing follows the field myAAATitle, with three capitals, whereas the AAA_CONTACT
     * accessors use getAaaContact. The two patterns exist side by side.
     */
    public String getMyAAATitle() {
        return myAAATitle;
    }

    public void setMyAAATitle(String myAAATitle) {
        this.myAAATitle = myAAATitle;
    }

    public String getProfileTitle() {
        return profileTitle;
    }

    public void setProfileTitle(String profileTitle) {
        this.profileTitle = profileTitle;
    }

    public String getMessagesTitle() {
        return messagesTitle;
    }

    public void setMessagesTitle(String messagesTitle) {
        this.messagesTitle = messagesTitle;
    }

    public String getSettingsTitle() {
        return settingsTitle;
    }

    public void setSettingsTitle(String settingsTitle) {
        this.settingsTitle = settingsTitle;
    }

    /**
     * Returns the TERMS_OF_USE_TITLE heading. The TERMS_OF_USE body is read through getTermsOfUse
     * near the end of the class.
     */
    public String getTermsOfUseTitle() {
        return termsOfUseTitle;
    }

    public void setTermsOfUseTitle(String termsOfUseTitle) {
        this.termsOfUseTitle = termsOfUseTitle;
    }

    public String getPasswordTitle() {
        return passwordTitle;
    }

    public void setPasswordTitle(String passwordTitle) {
        this.passwordTitle = passwordTitle;
    }

    public String getResetPasswordTitle() {
        return resetPasswordTitle;
    }

    public void setResetPasswordTitle(String resetPasswordTitle) {
        this.resetPasswordTitle = resetPasswordTitle;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    /**
     * Returns the text of the key with the FOGOTTEN spelling. Null here usually means the input
     * did not contain that exact key, since unknown keys are ignored rather than reported.
     */
    public String getSuccessFogottenPasswordTitle() {
        return successFogottenPasswordTitle;
    }

    public void setSuccessFogottenPasswordTitle(String successFogottenPasswordTitle) {
        this.successFogottenPasswordTitle = successFogottenPasswordTitle;
    }

    public String getSuccessFogottenPasswordMessage() {
        return successFogottenPasswordMessage;
    }

    public void setSuccessFogottenPasswordMessage(String successFogottenPasswordMessage) {
        this.successFogottenPasswordMessage = successFogottenPasswordMessage;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookCarTitle() {
        return bookCarTitle;
    }

    public void setBookCarTitle(String bookCarTitle) {
        this.bookCarTitle = bookCarTitle;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getLogoutTitle() {
        return logoutTitle;
    }

    public void setLogoutTitle(String logoutTitle) {
        this.logoutTitle = logoutTitle;
    }

    public String getWantToLogoutMessageTitle() {
        return wantToLogoutMessageTitle;
    }

    public void setWantToLogoutMessageTitle(String wantToLogoutMessageTitle) {
        this.wantToLogoutMessageTitle = wantToLogoutMessageTitle;
    }

    public String getFirstNameTitle() {
        return firstNameTitle;
    }

    public void setFirstNameTitle(String firstNameTitle) {
        this.firstNameTitle = firstNameTitle;
    }

    public String getFirstNamePlaceholderTitle() {
        return firstNamePlaceholderTitle;
    }

    public void setFirstNamePlaceholderTitle(String firstNamePlaceholderTitle) {
        this.firstNamePlaceholderTitle = firstNamePlaceholderTitle;
    }

    public String getLastNameTitle() {
        return lastNameTitle;
    }

    public void setLastNameTitle(String lastNameTitle) {
        this.lastNameTitle = lastNameTitle;
    }

    public String getLastNamePlaceholderTitle() {
        return lastNamePlaceholderTitle;
    }

    public void setLastNamePlaceholderTitle(String lastNamePlaceholderTitle) {
        this.lastNamePlaceholderTitle = lastNamePlaceholderTitle;
    }

    public String getPhoneTitle() {
        return phoneTitle;
    }

    public void setPhoneTitle(String phoneTitle) {
        this.phoneTitle = phoneTitle;
    }

    public String getPhonePlaceholderTitle() {
        return phonePlaceholderTitle;
    }

    public void setPhonePlaceholderTitle(String phonePlaceholderTitle) {
        this.phonePlaceholderTitle = phonePlaceholderTitle;
    }

    public String getEmailPlaceholderTitle() {
        return emailPlaceholderTitle;
    }

    public void setEmailPlaceholderTitle(String emailPlaceholderTitle) {
        this.emailPlaceholderTitle = emailPlaceholderTitle;
    }

    public String getOldPasswordTitle() {
        return oldPasswordTitle;
    }

    public void setOldPasswordTitle(String oldPasswordTitle) {
        this.oldPasswordTitle = oldPasswordTitle;
    }

    public String getOldPasswordPlaceholderTitle() {
        return oldPasswordPlaceholderTitle;
    }

    public void setOldPasswordPlaceholderTitle(String oldPasswordPlaceholderTitle) {
        this.oldPasswordPlaceholderTitle = oldPasswordPlaceholderTitle;
    }

    public String getNewPasswordTitle() {
        return newPasswordTitle;
    }

    public void setNewPasswordTitle(String newPasswordTitle) {
        this.newPasswordTitle = newPasswordTitle;
    }

    /**
     * Only accessor for NEW_PASSWORD_PLACEHOLDER_TITLE. getNewPasswordTitle above returns the
     * title, not the placeholder.
     */
    public String getNesPassWordPlaceholderTitle() {
        return nesPassWordPlaceholderTitle;
    }

    public void setNesPassWordPlaceholderTitle(String nesPassWordPlaceholderTitle) {
        this.nesPassWordPlaceholderTitle = nesPassWordPlaceholderTitle;
    }

    public String getRetypePasswordTitle() {
        return retypePasswordTitle;
    }

    public void setRetypePasswordTitle(String retypePasswordTitle) {
        this.retypePasswordTitle = retypePasswordTitle;
    }

    public String getRetypePasswordPlaceholderTitle() {
        return retypePasswordPlaceholderTitle;
    }

    public void setRetypePasswordPlaceholderTitle(String retypePasswordPlaceholderTitle) {
        this.retypePasswordPlaceholderTitle = retypePasswordPlaceholderTitle;
    }

    public String getChangePasswordTitle() {
        return changePasswordTitle;
    }

    public void setChangePasswordTitle(String changePasswordTitle) {
        this.changePasswordTitle = changePasswordTitle;
    }

    public String getChangePasswordSectionTitle() {
        return changePasswordSectionTitle;
    }

    public void setChangePasswordSectionTitle(String changePasswordSectionTitle) {
        this.changePasswordSectionTitle = changePasswordSectionTitle;
    }

    /**
     * Returns LOGOUT_ACTION_TITLE. getLogoutTitle returns LOGOUT_TITLE and
     * getWantToLogoutMessageTitle returns the confirmation text, each from its own field.
     */
    public String getLogtouActionTitle() {
        return logtouActionTitle;
    }

    public void setLogtouActionTitle(String logtouActionTitle) {
        this.logtouActionTitle = logtouActionTitle;
    }

    /**
     * Returns CARPARK_TITLE only. For CAR_PARK_TITLE use getCatParkTitle, because the two are
     * filled independently and neither substitutes for the other.
     */
    public String getCarparkTitle() {
        return carparkTitle;
    }

    public void setCarparkTitle(String carparkTitle) {
        this.carparkTitle = carparkTitle;
    }

    public String getCarListSearchResults() {
        return carListSearchResults;
    }

    public void setCarListSearchResults(String carListSearchResults) {
        this.carListSearchResults = carListSearchResults;
    }

    public String getButtonSaveTitle() {
        return buttonSaveTitle;
    }

    public void setButtonSaveTitle(String buttonSaveTitle) {
        this.buttonSaveTitle = buttonSaveTitle;
    }

    /**
     * PRICE_LEASING_TITLE is one of three leasing labels, alongside CAR_DETAIL_LEASING_PRICE and
     * compare_leasing_price. Each getter returns only its own key.
     */
    public String getPriceLeasingTitle() {
        return priceLeasingTitle;
    }

    public void setPriceLeasingTitle(String priceLeasingTitle) {
        this.priceLeasingTitle = priceLeasingTitle;
    }

    public String getAaaWhy1Title() {
        return aaaWhy1Title;
    }

    public void setAaaWhy1Title(String aaaWhy1Title) {
        this.aaaWhy1Title = aaaWhy1Title;
    }

    public String getAaaWhy1Text() {
        return aaaWhy1Text;
    }

    public void setAaaWhy1Text(String aaaWhy1Text) {
        this.aaaWhy1Text = aaaWhy1Text;
    }

    public String getAaaWhy2Title() {
        return aaaWhy2Title;
    }

    public void setAaaWhy2Title(String aaaWhy2Title) {
        this.aaaWhy2Title = aaaWhy2Title;
    }

    /**
     * Returns the _CZ variant unconditionally. There is no language switch in this class, so
     * callers pick among getAaaWhy2TextCz, getAaaWhy2TextSk and getAaaWhy2TextRu.
     */
    public String getAaaWhy2TextCz() {
        return aaaWhy2TextCz;
    }

    public void setAaaWhy2TextCz(String aaaWhy2TextCz) {
        this.aaaWhy2TextCz = aaaWhy2TextCz;
    }

    public String getAaaWhy2TextSk() {
        return aaaWhy2TextSk;
    }

    public void setAaaWhy2TextSk(String aaaWhy2TextSk) {
        this.aaaWhy2TextSk = aaaWhy2TextSk;
    }

    public String getAaaWhy2TextRu() {
        return aaaWhy2TextRu;
    }

    public void setAaaWhy2TextRu(String aaaWhy2TextRu) {
        this.aaaWhy2TextRu = aaaWhy2TextRu;
    }

    public String getStoredSearchesStoredTitle() {
        return storedSearchesStoredTitle;
    }

    public void setStoredSearchesStoredTitle(String storedSearchesStoredTitle) {
        this.storedSearchesStoredTitle = storedSearchesStoredTitle;
    }

    public String getStoredSearchesHistoryTitle() {
        return storedSearchesHistoryTitle;
    }

    public void setStoredSearchesHistoryTitle(String storedSearchesHistoryTitle) {
        this.storedSearchesHistoryTitle = storedSearchesHistoryTitle;
    }

    public String getStoredSearchesUndefinedBranchTitle() {
        return storedSearchesUndefinedBranchTitle;
    }

    public void setStoredSearchesUndefinedBranchTitle(String storedSearchesUndefinedBranchTitle) {
        this.storedSearchesUndefinedBranchTitle = storedSearchesUndefinedBranchTitle;
    }

    public String getStoredSearchesScreenTitle() {
        return storedSearchesScreenTitle;
    }

    public void setStoredSearchesScreenTitle(String storedSearchesScreenTitle) {
        this.storedSearchesScreenTitle = storedSearchesScreenTitle;
    }

    /**
     * Returns saved_delete. getSavedAbDelete returns the saved_ab_delete key, and the two may
     * differ or one may be null.
     */
    public String getSavedDelete() {
        return savedDelete;
    }

    public void setSavedDelete(String savedDelete) {
        this.savedDelete = savedDelete;
    }

    public String getSavedAbDelete() {
        return savedAbDelete;
    }

    public void setSavedAbDelete(String savedAbDelete) {
        this.savedAbDelete = savedAbDelete;
    }

    public String getPreferMarketTitle() {
        return preferMarketTitle;
    }

    public void setPreferMarketTitle(String preferMarketTitle) {
        this.preferMarketTitle = preferMarketTitle;
    }

    /**
     * The accessor name repeats the double t of notificattionsSendingTitle and maps to
     * NOTIFICATIONS_SENDING_TITLE.
     */
    public String getNotificattionsSendingTitle() {
        return notificattionsSendingTitle;
    }

    public void setNotificattionsSendingTitle(String notificattionsSendingTitle) {
        this.notificattionsSendingTitle = notificattionsSendingTitle;
    }

    public String getSettingsScreenTitle() {
        return settingsScreenTitle;
    }

    public void setSettingsScreenTitle(String settingsScreenTitle) {
        this.settingsScreenTitle = settingsScreenTitle;
    }

    public String getBookMsgTitle() {
        return bookMsgTitle;
    }

    public void setBookMsgTitle(String bookMsgTitle) {
        this.bookMsgTitle = bookMsgTitle;
    }

    public String getMessageNameTitle() {
        return messageNameTitle;
    }

    public void setMessageNameTitle(String messageNameTitle) {
        this.messageNameTitle = messageNameTitle;
    }

    public String getMessageNamePlaceholderTitle() {
        return messageNamePlaceholderTitle;
    }

    public void setMessageNamePlaceholderTitle(String messageNamePlaceholderTitle) {
        this.messageNamePlaceholderTitle = messageNamePlaceholderTitle;
    }

    public String getMessageTelTitle() {
        return messageTelTitle;
    }

    public void setMessageTelTitle(String messageTelTitle) {
        this.messageTelTitle = messageTelTitle;
    }

    public String getMessageTelPlaceholderTitle() {
        return messageTelPlaceholderTitle;
    }

    public void setMessageTelPlaceholderTitle(String messageTelPlaceholderTitle) {
        this.messageTelPlaceholderTitle = messageTelPlaceholderTitle;
    }

    /**
     * Returns MESSAGE_TEL_EMAIL, the email label of the message form. Its placeholder comes from
     * getMessageTelEmailPlaceholder, not from getEmailPlaceholderTitle.
     */
    public String getMessageTelEmail() {
        return messageTelEmail;
    }

    public void setMessageTelEmail(String messageTelEmail) {
        this.messageTelEmail = messageTelEmail;
    }

    public String getMessageTelEmailPlaceholder() {
        return messageTelEmailPlaceholder;
    }

    public void setMessageTelEmailPlaceholder(String messageTelEmailPlaceholder) {
        this.messageTelEmailPlaceholder = messageTelEmailPlaceholder;
    }

    public String getBookCustomerContactTitle() {
        return bookCustomerContactTitle;
    }

    public void setBookCustomerContactTitle(String bookCustomerContactTitle) {
        this.bookCustomerContactTitle = bookCustomerContactTitle;
    }

    public String getBookThankYouTitle() {
        return bookThankYouTitle;
    }

    public void setBookThankYouTitle(String bookThankYouTitle) {
        this.bookThankYouTitle = bookThankYouTitle;
    }

    public String getBookWeWillContactYouTitle() {
        return bookWeWillContactYouTitle;
    }

    public void setBookWeWillContactYouTitle(String bookWeWillContactYouTitle) {
        this.bookWeWillContactYouTitle = bookWeWillContactYouTitle;
    }

    public String getDepositTitle() {
        return depositTitle;
    }

    public void setDepositTitle(String depositTitle) {
        this.depositTitle = depositTitle;
    }

    public String getPaymentsTitle() {
        return paymentsTitle;
    }

    public void setPaymentsTitle(String paymentsTitle) {
        this.paymentsTitle = paymentsTitle;
    }

    /**
     * Returns the value of CALCALCULATOR_SEND_TITLE. This getter name is the Java-side handle for
     * that key.
     */
    public String getCalculatorSendTitle() {
        return calculatorSendTitle;
    }

    public void setCalculatorSendTitle(String calculatorSendTitle) {
        this.calculatorSendTitle = calculatorSendTitle;
    }

    public String getCarDetailCalculatorTitle() {
        return carDetailCalculatorTitle;
    }

    public void setCarDetailCalculatorTitle(String carDetailCalculatorTitle) {
        this.carDetailCalculatorTitle = carDetailCalculatorTitle;
    }

    public String getCarDetailBookTitle() {
        return carDetailBookTitle;
    }

    public void setCarDetailBookTitle(String carDetailBookTitle) {
        this.carDetailBookTitle = carDetailBookTitle;
    }

    public String getCarListPriceCashTitle() {
        return carListPriceCashTitle;
    }

    public void setCarListPriceCashTitle(String carListPriceCashTitle) {
        this.carListPriceCashTitle = carListPriceCashTitle;
    }

    /**
     * Returns CAR_LIST_DPH_PRICE_TITLE as given. getCarDetailDph returns a different key,
     * CAR_DETAIL_DPH.
     */
    public String getCarListDphPriceTitle() {
        return carListDphPriceTitle;
    }

    public void setCarListDphPriceTitle(String carListDphPriceTitle) {
        this.carListDphPriceTitle = carListDphPriceTitle;
    }

    public String getCurrencyTitle() {
        return currencyTitle;
    }

    public void setCurrencyTitle(String currencyTitle) {
        this.currencyTitle = currencyTitle;
    }

    public String getRepurchaseScreenTitle() {
        return repurchaseScreenTitle;
    }

    public void setRepurchaseScreenTitle(String repurchaseScreenTitle) {
        this.repurchaseScreenTitle = repurchaseScreenTitle;
    }

    public String getContactHqTitle() {
        return contactHqTitle;
    }

    public void setContactHqTitle(String contactHqTitle) {
        this.contactHqTitle = contactHqTitle;
    }

    /**
     * Returns FOGOT_PASSWORD_MESSAGE_TITLE. It is separate from the SUCCESS_FOGOTTEN_PASSWORD_*
     * texts above.
     */
    public String getForgotPasswordMessageTitle() {
        return forgotPasswordMessageTitle;
    }

    public void setForgotPasswordMessageTitle(String forgotPasswordMessageTitle) {
        this.forgotPasswordMessageTitle = forgotPasswordMessageTitle;
    }

    public String getShopListTitle() {
        return shopListTitle;
    }

    public void setShopListTitle(String shopListTitle) {
        this.shopListTitle = shopListTitle;
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public void setLoginTitle(String loginTitle) {
        this.loginTitle = loginTitle;
    }

    public String getCarSearchTitle() {
        return carSearchTitle;
    }

    public void setCarSearchTitle(String carSearchTitle) {
        this.carSearchTitle = carSearchTitle;
    }

    /**
     * Returns CAR_PARK_TITLE, the underscore variant, through a getter spelled getCatParkTitle.
     * For the CARPARK_TITLE key use getCarparkTitle.
     */
    public String getCatParkTitle() {
        return catParkTitle;
    }

    public void setCatParkTitle(String catParkTitle) {
        this.catParkTitle = catParkTitle;
    }

    public String getMenuCallPhoneTitle() {
        return menuCallPhoneTitle;
    }

    public void setMenuCallPhoneTitle(String menuCallPhoneTitle) {
        this.menuCallPhoneTitle = menuCallPhoneTitle;
    }

    public String getPricingDoesntMatter() {
        return pricingDoesntMatter;
    }

    public void setPricingDoesntMatter(String pricingDoesntMatter) {
        this.pricingDoesntMatter = pricingDoesntMatter;
    }

    /**
     * getNo and getYes return the bare NO and YES keys. For the rating prompt, getRateNo and
     * getRateYes read other keys.
     */
    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getYes() {
        return yes;
    }

    public void setYes(String yes) {
        this.yes = yes;
    }

    public String getRegistrationConditionsTitle() {
        return registrationConditionsTitle;
    }

    public void setRegistrationConditionsTitle(String registrationConditionsTitle) {
        this.registrationConditionsTitle = registrationConditionsTitle;
    }

    public String getRegistrationReadConditionsTitle() {
        return registrationReadConditionsTitle;
    }

    public void setRegistrationReadConditionsTitle(String registrationReadConditionsTitle) {
        this.registrationReadConditionsTitle = registrationReadConditionsTitle;
    }

    /**
     * Returns REGIST_BUTTON_TITLE. getButtonRegister returns BUTTON_REGISTER, which is another
     * key.
     */
    public String getRegistrationButtonTitle() {
        return registrationButtonTitle;
    }

    public void setRegistrationButtonTitle(String registrationButtonTitle) {
        this.registrationButtonTitle = registrationButtonTitle;
    }

    public String getSearchDoesntMatter() {
        return searchDoesntMatter;
    }

    public void setSearchDoesntMatter(String searchDoesntMatter) {
        this.searchDoesntMatter = searchDoesntMatter;
    }

    public String getSearchButton() {
        return searchButton;
    }

    public void setSearchButton(String searchButton) {
        this.searchButton = searchButton;
    }

    public String getSearchVatTax() {
        return searchVatTax;
    }

    public void setSearchVatTax(String searchVatTax) {
        this.searchVatTax = searchVatTax;
    }

    public String getPricing4x4() {
        return pricing4x4;
    }

    public void setPricing4x4(String pricing4x4) {
        this.pricing4x4 = pricing4x4;
    }

    public String getSearchNavigation() {
        return searchNavigation;
    }

    public void setSearchNavigation(String searchNavigation) {
        this.searchNavigation = searchNavigation;
    }

    /**
     * Returns SEARCH_AUTO_AIRCONDITION. getSearchAircondition, declared near the end, returns
     * SEARCH_AIRCONDITION.
     */
    public String getSearchAutoAircondition() {
        return searchAutoAircondition;
    }

    public void setSearchAutoAircondition(String searchAutoAircondition) {
        this.searchAutoAircondition = searchAutoAircondition;
    }

    public String getSearchAutoParkAssistant() {
        return searchAutoParkAssistant;
    }

    public void setSearchAutoParkAssistant(String searchAutoParkAssistant) {
        this.searchAutoParkAssistant = searchAutoParkAssistant;
    }

    public String getSearchTempomat() {
        return searchTempomat;
    }

    public void setSearchTempomat(String searchTempomat) {
        this.searchTempomat = searchTempomat;
    }

    public String getSearchXenon() {
        return searchXenon;
    }

    public void setSearchXenon(String searchXenon) {
        this.searchXenon = searchXenon;
    }

    public String getSearchHeatedSeats() {
        return searchHeatedSeats;
    }

    public void setSearchHeatedSeats(String searchHeatedSeats) {
        this.searchHeatedSeats = searchHeatedSeats;
    }

    public String getSearchLeatherSeats() {
        return searchLeatherSeats;
    }

    public void setSearchLeatherSeats(String searchLeatherSeats) {
        this.searchLeatherSeats = searchLeatherSeats;
    }

    public String getSearchHitch() {
        return searchHitch;
    }

    public void setSearchHitch(String searchHitch) {
        this.searchHitch = searchHitch;
    }

    public String getSearchRoofRack() {
        return searchRoofRack;
    }

    public void setSearchRoofRack(String searchRoofRack) {
        this.searchRoofRack = searchRoofRack;
    }

    public String getButtonDone() {
        return buttonDone;
    }

    public void setButtonDone(String buttonDone) {
        this.buttonDone = buttonDone;
    }

    public String getButtonEdit() {
        return buttonEdit;
    }

    public void setButtonEdit(String buttonEdit) {
        this.buttonEdit = buttonEdit;
    }

    public String getFormBack() {
        return formBack;
    }

    public void setFormBack(String formBack) {
        this.formBack = formBack;
    }

    /**
     * Returns SEARCH_NO_RESULTS_FOUNT. getNoResultFound returns No_results_found, and
     * getActionsNoResults returns ACTIONS_NO_RESULTS, so three separate no-results texts exist.
     */
    public String getSearchnoResultsFound() {
        return searchnoResultsFound;
    }

    public void setSearchnoResultsFound(String searchnoResultsFound) {
        this.searchnoResultsFound = searchnoResultsFound;
    }

    public String getButtonOk() {
        return buttonOk;
    }

    public void setButtonOk(String buttonOk) {
        this.buttonOk = buttonOk;
    }

    public String getMoreInfoTitle() {
        return moreInfoTitle;
    }

    public void setMoreInfoTitle(String moreInfoTitle) {
        this.moreInfoTitle = moreInfoTitle;
    }

    public String getHideMoreInfoTitle() {
        return hideMoreInfoTitle;
    }

    public void setHideMoreInfoTitle(String hideMoreInfoTitle) {
        this.hideMoreInfoTitle = hideMoreInfoTitle;
    }

    public String getSearchMenuClear() {
        return searchMenuClear;
    }

    public void setSearchMenuClear(String searchMenuClear) {
        this.searchMenuClear = searchMenuClear;
    }

    /**
     * Each sort getter returns its own lowercase search_sort_* key. Mapping a chosen sort to its
     * label is done by the caller.
     */
    public String getSearchSortMaxPrice() {
        return searchSortMaxPrice;
    }

    public void setSearchSortMaxPrice(String searchSortMaxPrice) {
        this.searchSortMaxPrice = searchSortMaxPrice;
    }

    public String getSearchSortMinPrice() {
        return searchSortMinPrice;
    }

    public void setSearchSortMinPrice(String searchSortMinPrice) {
        this.searchSortMinPrice = searchSortMinPrice;
    }

    public String getSearchSortYear() {
        return searchSortYear;
    }

    public void setSearchSortYear(String searchSortYear) {
        this.searchSortYear = searchSortYear;
    }

    public String getSearchSortMileage() {
        return searchSortMileage;
    }

    public void setSearchSortMileage(String searchSortMileage) {
        this.searchSortMileage = searchSortMileage;
    }

    public String getSearchSortPerformance() {
        return searchSortPerformance;
    }

    public void setSearchSortPerformance(String searchSortPerformance) {
        this.searchSortPerformance = searchSortPerformance;
    }

    public String getSearchSortCash() {
        return searchSortCash;
    }

    public void setSearchSortCash(String searchSortCash) {
        this.searchSortCash = searchSortCash;
    }

    /**
     * Returns SEARCH_STORED_TITLE, although the getter name speaks of saving a search result.
     */
    public String getSearchResultSaveSuccess() {
        return searchResultSaveSuccess;
    }

    /**
     * Stores into searchResultSaveSuccess. The parameter name differs from the field only inside
     * this method and does not change behaviour.
     */
    public void setSearchResultSaveSuccess(String searchResultSaceSuccess) {
        this.searchResultSaveSuccess = searchResultSaceSuccess;
    }

    public String getActionsTitle() {
        return actionsTitle;
    }

    public void setActionsTitle(String actionsTitle) {
        this.actionsTitle = actionsTitle;
    }

    public String getErrorDescUserWasSignedOff() {
        return errorDescUserWasSignedOff;
    }

    public void setErrorDescUserWasSignedOff(String errorDescUserWasSignedOff) {
        this.errorDescUserWasSignedOff = errorDescUserWasSignedOff;
    }

    public String getButtonLogin() {
        return buttonLogin;
    }

    public void setButtonLogin(String buttonLogin) {
        this.buttonLogin = buttonLogin;
    }

    public String getVerificationVerificationRequired() {
        return verificationVerificationRequired;
    }

    public void setVerificationVerificationRequired(String verificationVerificationRequired) {
        this.verificationVerificationRequired = verificationVerificationRequired;
    }

    public String getVerificationPlaceholder() {
        return verificationPlaceholder;
    }

    public void setVerificationPlaceholder(String verificationPlaceholder) {
        this.verificationPlaceholder = verificationPlaceholder;
    }

    public String getVerificationMessage() {
        return verificationMessage;
    }

    public void setVerificationMessage(String verificationMessage) {
        this.verificationMessage = verificationMessage;
    }

    public String getButtonContinue() {
        return buttonContinue;
    }

    public void setButtonContinue(String buttonContinue) {
        this.buttonContinue = buttonContinue;
    }

    public String getPartsCongratulation() {
        return partsCongratulation;
    }

    public void setPartsCongratulation(String partsCongratulation) {
        this.partsCongratulation = partsCongratulation;
    }

    public String getVerificationUserProfileNotComplete() {
        return verificationUserProfileNotComplete;
    }

    public void setVerificationUserProfileNotComplete(String verificationUserProfileNotComplete) {
        this.verificationUserProfileNotComplete = verificationUserProfileNotComplete;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactsContactUs() {
        return contactsContactUs;
    }

    public void setContactsContactUs(String contactsContactUs) {
        this.contactsContactUs = contactsContactUs;
    }

    /**
     * Returns the mixed-case No_results_found key. It is null if the input spells that key in
     * another case.
     */
    public String getNoResultFound() {
        return noResultFound;
    }

    public void setNoResultFound(String noResultFound) {
        this.noResultFound = noResultFound;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    /**
     * Returns label text for the deposit percentage, not a number. Converting any value shown
     * beside it is the caller's task.
     */
    public String getCarCalcDepositPercent() {
        return carCalcDepositPercent;
    }

    public void setCarCalcDepositPercent(String carCalcDepositPercent) {
        this.carCalcDepositPercent = carCalcDepositPercent;
    }

    public String getCarCalcPaymentsNumber() {
        return carCalcPaymentsNumber;
    }

    public void setCarCalcPaymentsNumber(String carCalcPaymentsNumber) {
        this.carCalcPaymentsNumber = carCalcPaymentsNumber;
    }

    public String getRegistrationRetypePassword() {
        return registrationRetypePassword;
    }

    public void setRegistrationRetypePassword(String registrationRetypePassword) {
        this.registrationRetypePassword = registrationRetypePassword;
    }

    public String getRegistrationRetypePasswordPlaceholder() {
        return registrationRetypePasswordPlaceholder;
    }

    public void setRegistrationRetypePasswordPlaceholder(String registrationRetypePasswordPlaceholder) {
        this.registrationRetypePasswordPlaceholder = registrationRetypePasswordPlaceholder;
    }

    public String getRegistrationScreenTitle() {
        return registrationScreenTitle;
    }

    public void setRegistrationScreenTitle(String registrationScreenTitle) {
        this.registrationScreenTitle = registrationScreenTitle;
    }

    public String getNeedConfirmAgreementTitle() {
        return needConfirmAgreementTitle;
    }

    public void setNeedConfirmAgreementTitle(String needConfirmAgreementTitle) {
        this.needConfirmAgreementTitle = needConfirmAgreementTitle;
    }

    public String getInfoScreenTitle() {
        return infoScreenTitle;
    }

    public void setInfoScreenTitle(String infoScreenTitle) {
        this.infoScreenTitle = infoScreenTitle;
    }

    public String getAaaContact() {
        return aaaContact;
    }

    public void setAaaContact(String aaaContact) {
        this.aaaContact = aaaContact;
    }

    public String getAaaWhyAaa() {
        return aaaWhyAaa;
    }

    public void setAaaWhyAaa(String aaaWhyAaa) {
        this.aaaWhyAaa = aaaWhyAaa;
    }

    public String getAaaShops() {
        return aaaShops;
    }

    public void setAaaShops(String aaaShops) {
        this.aaaShops = aaaShops;
    }

    public String getMapTitle() {
        return mapTitle;
    }

    public void setMapTitle(String mapTitle) {
        this.mapTitle = mapTitle;
    }

    /**
     * Returns BRAND_MODEL, not BRAND_MODEL_TITLE. Pick the getter that matches the key the
     * screen's JSON actually carries.
     */
    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getBrandModelPlaceholder() {
        return brandModelPlaceholder;
    }

    public void setBrandModelPlaceholder(String brandModelPlaceholder) {
        this.brandModelPlaceholder = brandModelPlaceholder;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYearPlaceholder() {
        return yearPlaceholder;
    }

    public void setYearPlaceholder(String yearPlaceholder) {
        this.yearPlaceholder = yearPlaceholder;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getFuelPlaceholder() {
        return fuelPlaceholder;
    }

    public void setFuelPlaceholder(String fuelPlaceholder) {
        this.fuelPlaceholder = fuelPlaceholder;
    }

    public String getKilometers() {
        return kilometers;
    }

    public void setKilometers(String kilometers) {
        this.kilometers = kilometers;
    }

    public String getKilometersPlaceholder() {
        return kilometersPlaceholder;
    }

    public void setKilometersPlaceholder(String kilometersPlaceholder) {
        this.kilometersPlaceholder = kilometersPlaceholder;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPricePlaceholder() {
        return pricePlaceholder;
    }

    public void setPricePlaceholder(String pricePlaceholder) {
        this.pricePlaceholder = pricePlaceholder;
    }

    public String getCarDescription() {
        return carDescription;
    }

    public void setCarDescription(String carDescription) {
        this.carDescription = carDescription;
    }

    /**
     * Returns the value of the digit-leading key 4X4_PLACEHOLDER.
     */
    public String getDrive4x4Placeholder() {
        return drive4x4Placeholder;
    }

    public void setDrive4x4Placeholder(String drive4x4Placeholder) {
        this.drive4x4Placeholder = drive4x4Placeholder;
    }

    public String getContactData() {
        return contactData;
    }

    public void setContactData(String contactData) {
        this.contactData = contactData;
    }

    public String getSendButton() {
        return sendButton;
    }

    public void setSendButton(String sendButton) {
        this.sendButton = sendButton;
    }

    public String getPricingTitle() {
        return pricingTitle;
    }

    public void setPricingTitle(String pricingTitle) {
        this.pricingTitle = pricingTitle;
    }

    public String getButtonPricedCars() {
        return buttonPricedCars;
    }

    public void setButtonPricedCars(String buttonPricedCars) {
        this.buttonPricedCars = buttonPricedCars;
    }

    /**
     * Returns SEND_SUCCESS_TITLE through an accessor spelled with Succes. getSendSuccesMessage
     * returns the matching SEND_SUCCESS_MESSAGE.
     */
    public String getSendSuccesTitle() {
        return sendSuccesTitle;
    }

    public void setSendSuccesTitle(String sendSuccesTitle) {
        this.sendSuccesTitle = sendSuccesTitle;
    }

    public String getSendSuccesMessage() {
        return sendSuccesMessage;
    }

    public void setSendSuccesMessage(String sendSuccesMessage) {
        this.sendSuccesMessage = sendSuccesMessage;
    }

    public String getCarDetailPrice() {
        return carDetailPrice;
    }

    public void setCarDetailPrice(String carDetailPrice) {
        this.carDetailPrice = carDetailPrice;
    }

    public String getCarDetailMileage() {
        return carDetailMileage;
    }

    public void setCarDetailMileage(String carDetailMileage) {
        this.carDetailMileage = carDetailMileage;
    }

    public String getUnitKm() {
        return unitKm;
    }

    public void setUnitKm(String unitKm) {
        this.unitKm = unitKm;
    }

    public String getCarDetailMotor() {
        return carDetailMotor;
    }

    public void setCarDetailMotor(String carDetailMotor) {
        this.carDetailMotor = carDetailMotor;
    }

    public String getCarDetailCategory() {
        return carDetailCategory;
    }

    public void setCarDetailCategory(String carDetailCategory) {
        this.carDetailCategory = carDetailCategory;
    }

    /**
     * getCategoryNew and getCategoryUsed return two fixed texts. Deciding which one applies to a
     * car is done outside this class.
     */
    public String getCategoryNew() {
        return categoryNew;
    }

    public void setCategoryNew(String categoryNew) {
        this.categoryNew = categoryNew;
    }

    public String getCategoryUsed() {
        return categoryUsed;
    }

    public void setCategoryUsed(String categoryUsed) {
        this.categoryUsed = categoryUsed;
    }

    public String getCarDetailPriceWithoutVat() {
        return carDetailPriceWithoutVat;
    }

    public void setCarDetailPriceWithoutVat(String carDetailPriceWithoutVat) {
        this.carDetailPriceWithoutVat = carDetailPriceWithoutVat;
    }

    public String getCarDetailLeasingPrice() {
        return carDetailLeasingPrice;
    }

    public void setCarDetailLeasingPrice(String carDetailLeasingPrice) {
        this.carDetailLeasingPrice = carDetailLeasingPrice;
    }

    public String getCarDetailCoachwork() {
        return carDetailCoachwork;
    }

    public void setCarDetailCoachwork(String carDetailCoachwork) {
        this.carDetailCoachwork = carDetailCoachwork;
    }

    /**
     * Getter name keeps the lowercase g of carDetailgearbox and returns CAR_DETAIL_GEARBOX.
     */
    public String getCarDetailgearbox() {
        return carDetailgearbox;
    }

    public void setCarDetailgearbox(String carDetailgearbox) {
        this.carDetailgearbox = carDetailgearbox;
    }

    public String getCarDetailFuel() {
        return carDetailFuel;
    }

    public void setCarDetailFuel(String carDetailFuel) {
        this.carDetailFuel = carDetailFuel;
    }

    public String getCarDetailDph() {
        return carDetailDph;
    }

    public void setCarDetailDph(String carDetailDph) {
        this.carDetailDph = carDetailDph;
    }

    public String getCarDetailDrive() {
        return carDetailDrive;
    }

    public void setCarDetailDrive(String carDetailDrive) {
        this.carDetailDrive = carDetailDrive;
    }

    public String getCarDetailColor() {
        return carDetailColor;
    }

    public void setCarDetailColor(String carDetailColor) {
        this.carDetailColor = carDetailColor;
    }

    public String getCarDetailStk() {
        return carDetailStk;
    }

    public void setCarDetailStk(String carDetailStk) {
        this.carDetailStk = carDetailStk;
    }

    public String getCarDetailDescription() {
        return carDetailDescription;
    }

    public void setCarDetailDescription(String carDetailDescription) {
        this.carDetailDescription = carDetailDescription;
    }

    public String getCallFree() {
        return callFree;
    }

    public void setCallFree(String callFree) {
        this.callFree = callFree;
    }

    public String getCarDetailScreenTitle() {
        return carDetailScreenTitle;
    }

    public void setCarDetailScreenTitle(String carDetailScreenTitle) {
        this.carDetailScreenTitle = carDetailScreenTitle;
    }

    /**
     * Returns the minus button label. Its confirmation text comes from getRemovedFromCarPark, and
     * the plus side uses getCarDetailCarparkPlusButton and getAddedToCarPark.
     */
    public String getCarDetailCarparkMinusButton() {
        return carDetailCarparkMinusButton;
    }

    public void setCarDetailCarparkMinusButton(String carDetailCarparkMinusButton) {
        this.carDetailCarparkMinusButton = carDetailCarparkMinusButton;
    }

    public String getCarDetailCarparkPlusButton() {
        return carDetailCarparkPlusButton;
    }

    public void setCarDetailCarparkPlusButton(String carDetailCarparkPlusButton) {
        this.carDetailCarparkPlusButton = carDetailCarparkPlusButton;
    }

    public String getSearchResultCab() {
        return searchResultCab;
    }

    public void setSearchResultCab(String searchResultCab) {
        this.searchResultCab = searchResultCab;
    }

    public String getAddedToCarPark() {
        return addedToCarPark;
    }

    public void setAddedToCarPark(String addedToCarPark) {
        this.addedToCarPark = addedToCarPark;
    }

    public String getRemovedFromCarPark() {
        return removedFromCarPark;
    }

    public void setRemovedFromCarPark(String removedFromCarPark) {
        this.removedFromCarPark = removedFromCarPark;
    }

    public String getCarDetailShareChoose() {
        return carDetailShareChoose;
    }

    public void setCarDetailShareChoose(String carDetailShareChoose) {
        this.carDetailShareChoose = carDetailShareChoose;
    }

    public String getButtonCompetition() {
        return buttonCompetition;
    }

    public void setButtonCompetition(String buttonCompetition) {
        this.buttonCompetition = buttonCompetition;
    }

    /**
     * CAR_REPURCHASE_TITLE is separate from REPURCHASE_SCREEN_TITLE, read through
     * getRepurchaseScreenTitle above.
     */
    public String getCarRepurchaseTitle() {
        return carRepurchaseTitle;
    }

    public void setCarRepurchaseTitle(String carRepurchaseTitle) {
        this.carRepurchaseTitle = carRepurchaseTitle;
    }

    public String getAaaAutoTitle() {
        return aaaAutoTitle;
    }

    public void setAaaAutoTitle(String aaaAutoTitle) {
        this.aaaAutoTitle = aaaAutoTitle;
    }

    public String getLoginUsernamePlaceholder() {
        return loginUsernamePlaceholder;
    }

    public void setLoginUsernamePlaceholder(String loginUsernamePlaceholder) {
        this.loginUsernamePlaceholder = loginUsernamePlaceholder;
    }

    public String getLoginPasswordPlaceholder() {
        return loginPasswordPlaceholder;
    }

    public void setLoginPasswordPlaceholder(String loginPasswordPlaceholder) {
        this.loginPasswordPlaceholder = loginPasswordPlaceholder;
    }

    public String getButtonRegister() {
        return buttonRegister;
    }

    public void setButtonRegister(String buttonRegister) {
        this.buttonRegister = buttonRegister;
    }

    public String getButtonForgottenPassword() {
        return buttonForgottenPassword;
    }

    public void setButtonForgottenPassword(String buttonForgottenPassword) {
        this.buttonForgottenPassword = buttonForgottenPassword;
    }

    /**
     * Returns SEARCH_AIRCONDITION. Its field sits beside searchAutoAircondition, but its accessors
     * were placed here, so searching by key is easier than by position.
     */
    public String getSearchAircondition() {
        return searchAircondition;
    }

    public void setSearchAircondition(String searchAircondition) {
        this.searchAircondition = searchAircondition;
    }

    public String getModelPlaceholderTitle() {
        return modelPlaceholderTitle;
    }

    public void setModelPlaceholderTitle(String modelPlaceholderTitle) {
        this.modelPlaceholderTitle = modelPlaceholderTitle;
    }

    public String getMessageTextPlaceholder() {
        return messageTextPlaceholder;
    }

    public void setMessageTextPlaceholder(String messageTextPlaceholder) {
        this.messageTextPlaceholder = messageTextPlaceholder;
    }

    public String getSettingsAboutTitle() {
        return settingsAboutTitle;
    }

    public void setSettingsAboutTitle(String settingsAboutTitle) {
        this.settingsAboutTitle = settingsAboutTitle;
    }

    /**
     * Returns PRICE_SHORT_TERMS. The field name shortTerms drops the PRICE prefix of the key.
     */
    public String getShortTerms() {
        return shortTerms;
    }

    public void setShortTerms(String shortTerms) {
        this.shortTerms = shortTerms;
    }

    /**
     * Returns CAR_PRICE_VAT. getPriceCashTitle returns CAR_PRICE_BASE_CASH and getPriceLoanTitle
     * returns CAR_PRICE_SPECIAL_LOAN, making three CAR_PRICE_* labels with getters named
     * differently from their keys.
     */
    public String getPriceVAT() {
        return priceVAT;
    }

    public void setPriceVAT(String priceVAT) {
        this.priceVAT = priceVAT;
    }

    public String getPriceCashTitle() {
        return priceCashTitle;
    }

    public void setPriceCashTitle(String priceCashTitle) {
        this.priceCashTitle = priceCashTitle;
    }

    public String getPriceLoanTitle() {
        return priceLoanTitle;
    }

    public void setPriceLoanTitle(String priceLoanTitle) {
        this.priceLoanTitle = priceLoanTitle;
    }

    public String getRpsnTitle() {
        return rpsnTitle;
    }

    public void setRpsnTitle(String rpsnTitle) {
        this.rpsnTitle = rpsnTitle;
    }

    /**
     * Returns RPSN_TEXT_VALUE as a String. getRpsnTitle returns the RPSN_TITLE heading from a
     * separate field.
     */
    public String getRpsnValue() {
        return rpsnValue;
    }

    public void setRpsnValue(String rpsnValue) {
        this.rpsnValue = rpsnValue;
    }

    /**
     * Returns the TERMS_OF_USE body, which can be long text. It is held and returned like every
     * short label, with no truncation.
     */
    public String getTermsOfUse() {
        return termsOfUse;
    }

    public void setTermsOfUse(String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public String getPriceImportTerms() {
        return priceImportTerms;
    }

    public void setPriceImportTerms(String priceImportTerms) {
        this.priceImportTerms = priceImportTerms;
    }

    public String getActionsNoResults() {
        return actionsNoResults;
    }

    public void setActionsNoResults(String actionsNoResults) {
        this.actionsNoResults = actionsNoResults;
    }

    /**
     * Returns only the message text for an invalid email. Whether an address is valid is decided
     * outside this class.
     */
    public String getEmailNotValid() {
        return emailNotValid;
    }

    public void setEmailNotValid(String emailNotValid) {
        this.emailNotValid = emailNotValid;
    }

    public String getPhoneNotValid() {
        return phoneNotValid;
    }

    public void setPhoneNotValid(String phoneNotValid) {
        this.phoneNotValid = phoneNotValid;
    }

    /**
     * Returns the generic ERROR text. If the key is absent the result is null, and no default is
     * substituted.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getNoMessagesText() {
        return noMessagesText;
    }

    public void setNoMessagesText(String noMessagesText) {
        this.noMessagesText = noMessagesText;
    }

    public String getCalcRepresentativeExample() {
        return calcRepresentativeExample;
    }

    public void setCalcRepresentativeExample(String calcRepresentativeExample) {
        this.calcRepresentativeExample = calcRepresentativeExample;
    }

    /**
     * Returns car_detail_calc_large. getCarDetailCalculatorTitle returns the uppercase
     * CAR_DETAIL_CALCULATOR_TITLE from another field.
     */
    public String getCarDetailCalcLarge() {
        return carDetailCalcLarge;
    }

    public void setCarDetailCalcLarge(String carDetailCalcLarge) {
        this.carDetailCalcLarge = carDetailCalcLarge;
    }

    public String getCarDetailBookLarge() {
        return carDetailBookLarge;
    }

    public void setCarDetailBookLarge(String carDetailBookLarge) {
        this.carDetailBookLarge = carDetailBookLarge;
    }

    public String getCarDetailCompare() {
        return carDetailCompare;
    }

    public void setCarDetailCompare(String carDetailCompare) {
        this.carDetailCompare = carDetailCompare;
    }

    public String getCarDetailShare() {
        return carDetailShare;
    }

    public void setCarDetailShare(String carDetailShare) {
        this.carDetailShare = carDetailShare;
    }

    public String getCarDetailCalcBookCarTitle() {
        return carDetailCalcBookCarTitle;
    }

    public void setCarDetailCalcBookCarTitle(String carDetailCalcBookCarTitle) {
        this.carDetailCalcBookCarTitle = carDetailCalcBookCarTitle;
    }

    public String getBookTitleLarge() {
        return bookTitleLarge;
    }

    public void setBookTitleLarge(String bookTitleLarge) {
        this.bookTitleLarge = bookTitleLarge;
    }

    public String getCalcTitleLarge() {
        return calcTitleLarge;
    }

    public void setCalcTitleLarge(String calcTitleLarge) {
        this.calcTitleLarge = calcTitleLarge;
    }

    /**
     * The compare_* getters each return their own field. A comparison table built from them must
     * handle any entry being null, since no defaults are set.
     */
    public String getCompareCarCart() {
        return compareCarCart;
    }

    public void setCompareCarCart(String compareCarCart) {
        this.compareCarCart = compareCarCart;
    }

    public String getCompareMove() {
        return compareMove;
    }

    public void setCompareMove(String compareMove) {
        this.compareMove = compareMove;
    }

    public String getCompareMenuDetail() {
        return compareMenuDetail;
    }

    public void setCompareMenuDetail(String compareMenuDetail) {
        this.compareMenuDetail = compareMenuDetail;
    }

    public String getCompareMenuDone() {
        return compareMenuDone;
    }

    public void setCompareMenuDone(String compareMenuDone) {
        this.compareMenuDone = compareMenuDone;
    }

    public String getCompareBrand() {
        return compareBrand;
    }

    public void setCompareBrand(String compareBrand) {
        this.compareBrand = compareBrand;
    }

    public String getCompareModel() {
        return compareModel;
    }

    public void setCompareModel(String compareModel) {
        this.compareModel = compareModel;
    }

    public String getCompareLeasingPrice() {
        return compareLeasingPrice;
    }

    public void setCompareLeasingPrice(String compareLeasingPrice) {
        this.compareLeasingPrice = compareLeasingPrice;
    }

    public String getCompareCashPrice() {
        return compareCashPrice;
    }

    public void setCompareCashPrice(String compareCashPrice) {
        this.compareCashPrice = compareCashPrice;
    }

    public String getCompareYear() {
        return compareYear;
    }

    public void setCompareYear(String compareYear) {
        this.compareYear = compareYear;
    }

    public String getCompareMileage() {
        return compareMileage;
    }

    public void setCompareMileage(String compareMileage) {
        this.compareMileage = compareMileage;
    }

    public String getCompareEngine() {
        return compareEngine;
    }

    public void setCompareEngine(String compareEngine) {
        this.compareEngine = compareEngine;
    }

    public String getCompareGearbox() {
        return compareGearbox;
    }

    public void setCompareGearbox(String compareGearbox) {
        this.compareGearbox = compareGearbox;
    }

    public String getCompareCoachwork() {
        return compareCoachwork;
    }

    public void setCompareCoachwork(String compareCoachwork) {
        this.compareCoachwork = compareCoachwork;
    }

    public String getCompareFuel() {
        return compareFuel;
    }

    public void setCompareFuel(String compareFuel) {
        this.compareFuel = compareFuel;
    }

    /**
     * Returns rate_msg. Together with getRateYes, getRateNo and getRateLater it gives the four
     * texts of the rating prompt, each possibly null.
     */
    public String getRateMsg() {
        return rateMsg;
    }

    public void setRateMsg(String rateMsg) {
        this.rateMsg = rateMsg;
    }

    public String getRateYes() {
        return rateYes;
    }

    public void setRateYes(String rateYes) {
        this.rateYes = rateYes;
    }

    public String getRateNo() {
        return rateNo;
    }

    public void setRateNo(String rateNo) {
        this.rateNo = rateNo;
    }

    public String getRateLater() {
        return rateLater;
    }

    public void setRateLater(String rateLater) {
        this.rateLater = rateLater;
    }

    public String getSearchDoors() {
        return searchDoors;
    }

    public void setSearchDoors(String searchDoors) {
        this.searchDoors = searchDoors;
    }

    /**
     * Returns search_doors_select, the selection text paired with getSearchDoors. The same pattern
     * applies to the seats getters below.
     */
    public String getSearchDoorsSelect() {
        return searchDoorsSelect;
    }

    public void setSearchDoorsSelect(String searchDoorsSelect) {
        this.searchDoorsSelect = searchDoorsSelect;
    }

    public String getSearchSeats() {
        return searchSeats;
    }

    public void setSearchSeats(String searchSeats) {
        this.searchSeats = searchSeats;
    }

    public String getSearchSeatsSelect() {
        return searchSeatsSelect;
    }

    public void setSearchSeatsSelect(String searchSeatsSelect) {
        this.searchSeatsSelect = searchSeatsSelect;
    }

    public String getSearchDemostration() {
        return searchDemostration;
    }

    public void setSearchDemostration(String searchDemostration) {
        this.searchDemostration = searchDemostration;
    }

    public String getSearchNewAdditions() {
        return searchNewAdditions;
    }

    public void setSearchNewAdditions(String searchNewAdditions) {
        this.searchNewAdditions = searchNewAdditions;
    }

    public String getSearchPowerWindows() {
        return searchPowerWindows;
    }

    public void setSearchPowerWindows(String searchPowerWindows) {
        this.searchPowerWindows = searchPowerWindows;
    }

    public String getSearchEsp() {
        return searchEsp;
    }

    public void setSearchEsp(String searchEsp) {
        this.searchEsp = searchEsp;
    }

    public String getSearchPowerSeats() {
        return searchPowerSeats;
    }

    public void setSearchPowerSeats(String searchPowerSeats) {
        this.searchPowerSeats = searchPowerSeats;
    }

    /**
     * Returns saved_seach_large_title, and getSavedHistoryLargeTitle returns
     * saved_history_large_title. Both are separate from STORED_SEARCHES_STORED_TITLE and
     * STORED_SEARCHES_HISTORY_TITLE.
     */
    public String getSavedSeachLargeTitle() {
        return savedSeachLargeTitle;
    }

    public void setSavedSeachLargeTitle(String savedSeachLargeTitle) {
        this.savedSeachLargeTitle = savedSeachLargeTitle;
    }

    public String getSavedHistoryLargeTitle() {
        return savedHistoryLargeTitle;
    }

    public void setSavedHistoryLargeTitle(String savedHistoryLargeTitle) {
        this.savedHistoryLargeTitle = savedHistoryLargeTitle;
    }

    /**
     * Returns car_detail_year. It is separate from YEAR, YEAR_TITLE and compare_year, so the
     * detail screen's year label can differ from the search form's.
     */
    public String getCarDetailYear() {
        return carDetailYear;
    }

    public void setCarDetailYear(String carDetailYear) {
        this.carDetailYear = carDetailYear;
    }

    /**
     * The underscore in the accessor name follows the field walkthrough_search and maps to
     * WALKTHROUGH_SEARCH_CARS.
     */
    public String getWalkthrough_search() {
        return walkthrough_search;
    }

    public void setWalkthrough_search(String walkthrough_search) {
        this.walkthrough_search = walkthrough_search;
    }

    /**
     * Returns WALKTHROUGH_SKIP. It is not included in the array from getWalkthroughs, which holds
     * only the five numbered pages.
     */
    public String getWalkthrough_skip() {
        return walkthrough_skip;
    }

    public void setWalkthrough_skip(String walkthrough_skip) {
        this.walkthrough_skip = walkthrough_skip;
    }

    /**
     * Builds a new array on each call in the fixed order WALKTHROUGH-1 to WALKTHROUGH-5, so its
     * length is five even when keys are missing. If the JSON carries only WALKTHROUGH-1 and
     * WALKTHROUGH-2, the result is {text1, text2, null, null, null}, and callers paging through it
     * must handle the null entries themselves. Because the array is freshly allocated, writing
     * into it does not change the fields or later results.
     */
    public String[] getWalkthroughs() {
        return new String[]{
                mWalkThrough1,
                mWalkThrough2,
                mWalkThrough3,
                mWalkThrough4,
                mWalkThrough5
        };
    }

    /**
     * Returns WALKTHROUGH_TITLE, a separate field not included in getWalkthroughs. Its setter is
     * the only one in the walkthrough group besides those for skip and search.
     */
    public String getWalkThroughTitle() {
        return mWalkThroughTitle;
    }

    public void setWalkThroughTitle(String mWalkThroughTitle) {
        this.mWalkThroughTitle = mWalkThroughTitle;
    }

    /**
     * Returns GDPR_AGREEMENT_MARKETING. The agreement label and its full text come from
     * getmGdprAgreement and getmGdprAgreementText, and any of the three may be null on its own.
     */
    public String getmGdprAgreementMarketing() {
        return mGdprAgreementMarketing;
    }

    public void setmGdprAgreementMarketing(String mGdprAgreementMarketing) {
        this.mGdprAgreementMarketing = mGdprAgreementMarketing;
    }

    public String getmGdprAgreement() {
        return mGdprAgreement;
    }

    public void setmGdprAgreement(String mGdprAgreement) {
        this.mGdprAgreement = mGdprAgreement;
    }

    /**
     * Returns GDPR_AGREEMENT_TEXT unchanged, whatever its length or content, since the class
     * stores text without any processing.
     */
    public String getmGdprAgreementText() {
        return mGdprAgreementText;
    }

    public void setmGdprAgreementText(String mGdprAgreementText) {
        this.mGdprAgreementText = mGdprAgreementText;
    }
}
