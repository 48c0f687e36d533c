/*
 * Catalog of file types the app recognizes. Each constant pairs a numeric id with an extension
 * string that has no leading dot. The ids are grouped by kind: negative for undefined, 100s audio,
 * 150s video, 200s pictures, 250s documents, 300s archives, 350s APK variants and 360s backups, so
 * an id's range tells its kind.
 */
package com.special.picturerecovery.helper;

public interface FileFormats {

    /**
     * An enum nested in an interface is implicitly static, so callers reach it as
     * FileFormats.Format.
     */
    public enum Format {

        // Undefine
        UNDEFINE_EMPTY(-1, "no_suffix"),
        UNDEFINE_OTHER(-2, "other"),

        // Audio
        AUDIO_WAV(100, "wav"),
        AUDIO_OGG(101, "ogg"),
        AUDIO_3GA(102, "3ga"),
        AUDIO_M4A(103, "m4a"),
        AUDIO_MP3(104, "mp3"),
        AUDIO_AMR(105, "amr"),
        AUDIO_AAC(106, "aac"),
        AUDIO_SMP(107, "smp"),
        AUDIO_AUC(108, "auc"),
        AUDIO_MRM(109, "mrm"),
        AUDIO_WMA(110, "wma"),
        AUDIO_MID(111, "mid"),
        AUDIO_FLAC(112, "flac"),
        AUDIO_AIFF(113, "aiff"),
        AUDIO_APE(114, "ape"),

        // Video :
        VIDEO_AVI(150, "avi"),
        VIDEO_FLV(151, "flv"),
        VIDEO_3GP(152, "3gp"),
        VIDEO_MP4(153, "mp4"),
        VIDEO_M4V(154, "m4v"),
        VIDEO_M3G(155, "m3g"),
        VIDEO_F4V(156, "f4v"),
        VIDEO_SLV(157, "slv"),
        VIDEO_BDV(158, "bdv"),
        VIDEO_SWF(159, "swf"),
        VIDEO_STORM(160, "storm"),
        VIDEO_ANIM(161, "anim"),
        VIDEO_WMV(162, "wmv"),
        VIDEO_MPEG(163, "mpeg"),
        VIDEO_3GPP(164, "3gpp"),
        VIDEO_3G2(165, "3g2"),
        VIDEO_3GPP2(166, "3gpp2"),
        VIDEO_ASF(167, "asf"),
        VIDEO_VOB(168, "vob"),
        VIDEO_RMVB(169, "rmvb"),
        VIDEO_MKV(170, "mkv"),
        VIDEO_MPG(171, "mpg"),
        VIDEO_KGTMP(172, "kgtmp"),
        VIDEO_HD2(173, "hd2"),
        VIDEO_MERGE_MV(174, "!mv"),
        VIDEO_MOV(175, "mov"),
        /**
         * Extensions are not unique across constants. 'm4a' appears here and under audio, and both
         * backup entries use 'bak', so a lookup by extension can match more than one constant.
         */
        VIDEO_M4A(176, "m4a"),

        // Picture :
        PICTURE_JPG(200, "jpg"),
        PICTURE_PNG(201, "png"),
        PICTURE_GIF(202, "gif"),
        PICTURE_SIC(203, "sic"),
        PICTURE_JPEG(204, "jpeg"),
        PICTURE_VIEW(205, "view"),
        PICTURE_CCZ(206, "ccz"),
        PICTURE_WBMP(207, "wbmp"),
        PICTURE_DDS(208, "dds"),
        PICTURE_RAW(209, "raw"),
        PICTURE_PS(210, "ps"),
        PICTURE_PSD(211, "psd"),
        PICTURE_PNGDT(212, "pngdt"),
        PICTURE_PIG(213, "pig"),
        PICTURE_AST(214, "ast"),
        PICTURE_BMP(215, "bmp"),
        PICTURE_TGA(216, "tga"),
        PICTURE_THUMB(217, "thumb"),
        PICTURE_WEBP(218, "webp"),

        // Document :
        DOC_TEXT(250, "text"),
        DOC_STRING(251, "string"),
        DOC_TXT(252, "txt"),
        DOC_INFO(253, "info"),
        DOC_PDF(254, "pdf"),
        DOC_DOC(255, "doc"),
        DOC_DOCX(256, "docx"),
        DOC_XLSX(257, "xlsx"),
        DOC_CPT(258, "cpt"),
        DOC_XLS(259, "xls"),
        DOC_CSV(260, "csv"),
        DOC_WPS(261, "wps"),
        DOC_ET(262, "et"),
        DOC_DPS(263, "dps"),
        DOC_PPT(264, "ppt"),
        DOC_PPTX(265, "pptx"),
        DOC_CHM(266, "chm"),

        // Archive :
        ARCHIVE_ZIP(300, "zip"),
        ARCHIVE_PACK(301, "pack"),
        ARCHIVE_7Z(302, "7z"),
        ARCHIVE_GZ(303, "gz"),
        ARCHIVE_RAR(304, "rar"),
        ARCHIVE_ISO(305, "iso"),
        ARCHIVE_CBR(306, "cbr"),
        ARCHIVE_TAR(307, "tar"),
        ARCHIVE_MTZ(308, "mtz"),
        ARCHIVE_ACE(309, "ace"),
        ARCHIVE_PVR(310, "pvr"),
        ARCHIVE_ATC(311, "atc"),
        ARCHIVE_KTX(312, "ktx"),
        ARCHIVE_ETC(313, "etc"),
        ARCHIVE_DDSPVR(314, "ddspvr"),

        // APK
        APK(350, "apk"),
        /**
         * These extensions contain dots, so the text after a file name's last dot never equals
         * them; for 'a.apk.1.1' that text is '1'.
         */
        APK1(351, "apk.1"),
        APK11(352, "apk.1.1"),
        APK111(353, "apk.1.1.1"),
        APK1111(354, "apk.1.1.1.1"),
        APK11111(355, "apk.1.1.1.1.1"),

        // Backup
        BACKUP_BAK(360, "bak"),
        BACKUP_BACKUP(361, "bak");


        /**
         * Both fields are public and are assigned only in the constructor.
         */
        public int id;
        public String extension;

        Format(int id, String extension) {
            this.id = id;
            this.extension = extension;
        }
    }

}
