/*
 * Holds two parallel tables of Uzbek UI strings, one in Latin script and one in Cyrillic script,
 * keyed by identifiers such as "menu_title" or "call_text", and resolves a key against one of
 * them. Callers either pass a boolean script choice to get, or pass a language code that
 * getByLangCode turns into that boolean. getFormatted builds on get by substituting "$name"
 * placeholders that some entries carry, such as "$callTarget", "$phone", "$email" and "$label".
 * The maps are read-only and built when the object is first accessed, so lookups share no mutable
 * state and need no call order.
 */
package com.brabetro.dono25.i18n

/**
 * Uzbek string localizations for Android
 * Supports both Latin and Cyrillic variants
 */
object UzbekStrings {
    // Uzbek - Latin
    val UZBEK_LATIN = mapOf(
        "menu_title" to "Menyu",
        "about" to "Biz haqimizda",
        "hosts" to "Ijodiy jamoa",
        "program" to "Dasturlar",
        "streams" to "Jonli efirlar",
        "settings" to "Sozlamalar",
        "write_on_air" to "Efirga yozish",
        "uzbek_latin_label" to "O'zbekcha\nLotin",
        "uzbek_cyrillic_label" to "O'zbekcha\nKiril",
        "open_telegram_title" to "Efirdagi yozish",
        "open_telegram_text" to "Muloqot uchun Telegram kanaliga o‘tamizmi?",
        "open_telegram_button" to "Telegramni ochish",
        "telegram_open_error" to "Telegramni ochib bo'lmadi",
        "sidebarAlertTitle" to "Efirdagi yozish",
        "sidebarAlertMessage" to "Muloqot uchun Telegram kanaliga o‘tamizmi?",
        "openTelegram" to "Telegramni ochish",
        "call_title" to "Qo’ng’irroq qilish",
        "call_text" to "\$callTarget raqamiga qo'ng'iroq qilamizmi?",
        "call_button" to "Qo'ng'iroq",
        "phone_open_error" to "Telefonni ochib bo'lmadi",
        "phoneAlertTitle" to "Qo’ng’irroq qilish",
        "phoneAlertMessage" to "\$phone raqamiga qo'ng'iroq qilamizmi?",
        "callPhoneLabel" to "Qo'ng'iroq",
        "emailAlertTitle" to "Pochta ochilsinmi?",
        "emailAlertMessage" to "\$email manzili uchun pochta dasturini ochamizmi?",
        "writeEmail" to "Yozish",
        "cancel" to "Bekor qilish",
        "retry" to "Qayta urinib ko'rish",
        "update_alert_title" to "Yangi versiya mavjud",
        "update_alert_message" to "Ilovaning yangi versiyasi Google Play'da mavjud. O'rnatasizmi?",
        "update_decline" to "Rad etish",
        "update_install" to "O'rnatish",
        "hosts_header" to "Ijodiy jamoa",
        "hosts_unavailable" to "Hozircha Ijodiy jamoa ro'yxati mavjud emas",
        "host_about" to "Diktor haqida",
        "on_air" to "Qachon efirda",
        "experience_label" to "Tajriba",
        "focus_label" to "Fokus",
        "social_section" to "Ijtimoiy tarmoqlar",
        "about_station_title" to "Biz haqimizda",
        "opening_video_browser" to "Videoni brauzerda ochyapmiz...",
        "follow_us" to "Bizni kuzating",
        "socials_unavailable" to "Ijtimoiy tarmoqlar mavjud emas",
        "schedule_title" to "Efir dasturi",
        "schedule_loading" to "Jadval yuklanmoqda...",
        "schedule_empty" to "Tanlangan kun uchun jadval yo'q",
        "monday" to "Dushanba",
        "tuesday" to "Seshanba",
        "wednesday" to "Chorshanba",
        "thursday" to "Payshanba",
        "friday" to "Juma",
        "saturday" to "Shanba",
        "sunday" to "Yakshanba",
        "email_label" to "Elektron pochta",
        "phone_label" to "Telefon",
        "artist_label" to "Ijrochi",
        "video_label" to "Video",
        "video_placeholder" to "Video",
        "streams_title" to "Strimlar/Video",
        "streams_unavailable" to "Mavjud strimlar yo'q",
        "untitled" to "Sarlavha yo'q",
        "description_label" to "Tavsif",
        "playback_time" to "Efirdagi vaqt",
        "track_description_title" to "Trek haqida",
        "track_description_body" to "Ushbu trek haqida ma'lumot shu yerda ko'rsatiladi",
        "timer_finished" to "Taymer tugadi - pleyer to'xtadi",
        "video_unavailable" to "Video translatsiya mavjud emas",
        "stream_load_error" to "Translyatsiyani yuklashda xato",
        "cannot_open" to "Ochib bo'lmadi: \$label",
        "video_player_title" to "Videopleyer",
        "fullscreen_cd" to "Butun ekran",
        "close_cd" to "Yopish",
        "exit_fullscreen_cd" to "To'liq ekranni yakunlash",
        "stream_link_load_failed" to "Translyatsiya linkini yuklab bo'lmadi",
        "try_later" to "Keyinroq urinib ko'ring",
        "youtube_open_failed" to "YouTube ni ochib bo'lmadi",
        "video_load_error" to "Videoni yuklashda xato",
        "cannot_load_video" to "Video yuklab bo'lmadi",
        "sleep_timer_title" to "Taymer",
        "start" to "Start",
        "stop" to "Stop",
        "rotate_to_increase" to "Soat yo'nalishi bo'yicha aylantiring vaqtni oshirish uchun",
        "playlist_title" to "Pleylist",
        "track_info_title" to "Trek haqida ma'lumot",
        "back" to "Orqaga",
        "playlist" to "Pleylist",
        "track" to "Trek",
        "playlist_empty" to "Pleylist hozircha bo'sh",
        "theme_title" to "Ilova mavzusi",
        "dark" to "Qorong'u",
        "light" to "Yorug'",
        "system_theme_toggle" to "Tizim mavzusidan foydalanish",
        "language_title" to "Ilova tili",
        "settings_saved" to "Tanlangan parametrlar saqlandi",
        "error_loading" to "Yuklashda xato",
        "failed_to_load_page" to "Sahifani yuklab bo'lmadi"
    )

    // Uzbek - Cyrillic
    val UZBEK_CYRILLIC = mapOf(
        "menu_title" to "Меню",
        "about" to "Биз ҳақимизда",
        "hosts" to "Ижодий жамоа",
        "program" to "Дастурлар",
        "streams" to "Жонли эфирлар",
        "settings" to "Созламалар",
        "write_on_air" to "Эфирга ёзиш",
        "uzbek_latin_label" to "Ўзбекча\nЛотин",
        "uzbek_cyrillic_label" to "Ўзбекча\nКирил",
        "open_telegram_title" to "Эфирдаги ёзиш",
        "open_telegram_text" to "Мулоқот учун Telegram каналини очамизми?",
        "open_telegram_button" to "Telegramни очиш",
        "telegram_open_error" to "Телеграмни очиб бўлмади",
        "sidebarAlertTitle" to "Эфирдаги ёзиш",
        "sidebarAlertMessage" to "Мулоқот учун Telegram каналини очамизми?",
        "openTelegram" to "Telegramни очиш",
        "call_title" to "Қўнғирроқ қилиш",
        "call_text" to "\$callTarget рақамига қўнғироқ қиламизми?",
        "call_button" to "Қўнғироқ",
        "phone_open_error" to "Телефонни очиб бўлмади",
        "phoneAlertTitle" to "Қўнғирроқ қилиш",
        "phoneAlertMessage" to "\$phone рақамига қўнғироқ қиламизми?",
        "callPhoneLabel" to "Қўнғироқ",
        "emailAlertTitle" to "Почта очилсинми?",
        "emailAlertMessage" to "\$email манзили учун почта дастурини очамизми?",
        "writeEmail" to "Ёзиш",
        "cancel" to "Бекор қилиш",
        "retry" to "Қайта уриниб кўриш",
        "update_alert_title" to "Янги версия мавжуд",
        "update_alert_message" to "Илованинг янги версияси Google Play'да мавжуд. Ўрнатасизми?",
        "update_decline" to "Рад этиш",
        "update_install" to "Ўрнатиш",
        "hosts_header" to "Ижодий жамоа",
        "hosts_unavailable" to "Ҳозирча Ижодий жамоа рўйхати мавжуд эмас",
        "host_about" to "Диктор ҳақида",
        "on_air" to "Қачон эфирда",
        "experience_label" to "Таҗриба",
        "focus_label" to "Фокус",
        "social_section" to "Ижтимоий тармоқлар",
        "about_station_title" to "Биз ҳақимизда",
        "opening_video_browser" to "Видеони браузерда очяпмиз...",
        "follow_us" to "Бизни кузатинг",
        "socials_unavailable" to "Ижтимоий тармоқлар мавжуд эмас",
        "schedule_title" to "Эфир дастури",
        "schedule_loading" to "Жадвал юкланмоқда...",
        "schedule_empty" to "Танланган кун учун жадвал йўқ",
        "monday" to "Душанба",
        "tuesday" to "Сешанба",
        "wednesday" to "Чоршанба",
        "thursday" to "Пайшанба",
        "friday" to "Жума",
        "saturday" to "Шанба",
        "sunday" to "Якшанба",
        "email_label" to "Электрон почта",
        "phone_label" to "Телефон",
        "artist_label" to "Ижрочи",
        "video_label" to "Видео",
        "video_placeholder" to "Видео",
        "streams_title" to "Стримлар/Видео",
        "streams_unavailable" to "Мавжуд стримлар йўқ",
        "untitled" to "Сарлавҳа йўқ",
        "description_label" to "Тавсиф",
        "playback_time" to "Эфирдаги вақт",
        "track_description_title" to "Трек ҳақида",
        "track_description_body" to "Ушбу трек ҳақида маълумот шу ерда кўрсатилади",
        "timer_finished" to "Таймер тугади - плеер ўчирилди",
        "video_unavailable" to "Видео трансляция мавжуд эмас",
        "stream_load_error" to "Трансляцияни юклашда хато",
        "cannot_open" to "Очиб бўлмади: \$label",
        "video_player_title" to "Видеоплеер",
        "fullscreen_cd" to "Бутун экран",
        "close_cd" to "Ёпиш",
        "exit_fullscreen_cd" to "Тўлиқ экранни якунлаш",
        "stream_link_load_failed" to "Трансляция ссылкасини юклаб бўлмади",
        "try_later" to "Кейингироқ уриниб кўринг",
        "youtube_open_failed" to "YouTube ни очиб бўлмади",
        "video_load_error" to "Видеони юклашда хато",
        "cannot_load_video" to "Видео юклаб бўлмади",
        "sleep_timer_title" to "Таймер",
        "start" to "Старт",
        "stop" to "Стоп",
        "rotate_to_increase" to "Соат йўналиши бўйича айлантиринг вақтни ошириш учун",
        "playlist_title" to "Плейлист",
        "track_info_title" to "Трек ҳақида маълумот",
        "back" to "Орқага",
        "playlist" to "Плейлист",
        "track" to "Трек",
        "playlist_empty" to "Плейлист ҳозирча бўш",
        "theme_title" to "Илова мавзуси",
        "dark" to "Қоронғу",
        "light" to "Ёруғ",
        "system_theme_toggle" to "Тизим мавзусидан фойдаланиш",
        "language_title" to "Илова тили",
        "settings_saved" to "Танланган параметрлар сақланди",
        "error_loading" to "Юклашда хато",
        "failed_to_load_page" to "Саҳифани юклаб бўлмади"
    )

    /**
     * Get localized string by key
     * @param key Translation key to look up
     * @param latin true for Latin script, false for Cyrillic script
     * @return Localized string or key name if not found
     */
    fun get(key: String, latin: Boolean = true): String {
        // The boolean selects exactly one table and there is no cross-table fallback, so for
        // example get("menu_title") gives "Menyu" and get("menu_title", false) gives "Меню". A key
        // absent from the chosen table returns the key string itself rather than null or an
        // exception, so get("no_such_key") yields "no_such_key" and shows up as raw text in the
        // UI.
        return if (latin) {
            // The elvis operator supplies the key as the fallback when the Latin map has no entry
            // for it.
            UZBEK_LATIN[key] ?: key
        } else {
            // A key missing here is not looked up in the Latin map; it comes back as the bare key
            // even if a Latin entry exists.
            UZBEK_CYRILLIC[key] ?: key
        }
    }

    /**
     * Check if language code is Latin script
     */
    fun isLatinLangCode(langCode: String?): Boolean {
        // Matching uses string equality, so it is case-sensitive and exact: only "uz-cyrillic"
        // selects Cyrillic. Null, "uz-latin", "uz", "ru" and "UZ-CYRILLIC" all fall to true, which
        // means any unknown or missing code ends up on the Latin table.
        return when (langCode) {
            "uz-cyrillic" -> false
            "uz-latin" -> true
            else -> true  // Default to Latin
        }
    }

    /**
     * Get localized string using language code
     */
    fun getByLangCode(key: String, langCode: String?): String {
        // Converts the code to a script flag and then delegates, so getByLangCode("cancel",
        // "uz-cyrillic") gives "Бекор қилиш" while getByLangCode("cancel", null) gives "Bekor
        // qilish". It inherits get's behaviour of returning the key when there is no entry.
        return get(key, isLatinLangCode(langCode))
    }

    /**
     * Get localized string with placeholder replacement
     * @param key Translation key
     * @param values Map of placeholder values to replace
     * @param latin Script variant
     * @return Formatted string
     */
    fun getFormatted(key: String, values: Map<String, String>, latin: Boolean = true): String {
        // Substitution starts from the resolved string, so for a missing key the replacements run
        // over the key name itself rather than over a translation.
        var result = get(key, latin)
        // The map entries were written with an escaped dollar sign, so they hold a literal
        // "$callTarget" and were not interpolated at build time. Here "\$$paramKey" produces a
        // dollar sign followed by the map key, and replace swaps every occurrence of that plain
        // substring. For example, values mapOf("callTarget" to "123") turns the Latin "call_text"
        // into "123 raqamiga qo'ng'iroq qilamizmi?". Matching is not bounded by word edges, so a
        // key "phone" would also rewrite the start of "$phoneX". Placeholders with no entry in
        // values stay in the text unchanged. Entries are applied in the map's iteration order, so
        // a value that itself contains "$other" can be replaced again by a later entry.
        values.forEach { (paramKey, paramValue) ->
            result = result.replace("\$$paramKey", paramValue)
        }
        // With an empty values map the loop does nothing and this returns exactly what get
        // returned.
        return result
    }
}
