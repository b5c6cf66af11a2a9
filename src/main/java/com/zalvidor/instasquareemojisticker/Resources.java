/*
 * Holds the fixed drawable-id arrays that the editors' pickers display, with no logic of their
 * own. Several arrays are read side by side or by position: stickerIcons lines up with the
 * per-category sticker arrays, backgroundItems is textColors with the blur item in front, and
 * pipIcons, frameMasks and frameImages share indexes. The arrays are public, static and final, but
 * any caller can still reassign their elements, so changing an entry changes it for every editor.
 */
package com.zalvidor.instasquareemojisticker;

/**
 * Drawable id lists behind the editors' pickers.
 */
public final class Resources {

    /** Sticker category icons; each opens the list of the same name below. */
    public static final int[] stickerIcons = {
            R.drawable.sic_head, R.drawable.sic_comic, R.drawable.sic_bina, R.drawable.sic_emo,
            R.drawable.sic_love, R.drawable.sic_meme, R.drawable.sic_noti, R.drawable.sic_strike,
            R.drawable.sic_kitty, R.drawable.sic_cutes, R.drawable.sic_dog, R.drawable.sic_sushi,
            R.drawable.sic_sky, R.drawable.sic_pandacharac, R.drawable.sic_dino, R.drawable.sic_girlemo,
            R.drawable.sic_cimal, R.drawable.sic_acuti, R.drawable.sic_fatgirl, R.drawable.sic_nemoji,
            R.drawable.sic_stud, R.drawable.sic_cloud
    };

    /**
     * Category at index 0 of stickerIcons, with three entries. The category arrays below appear in
     * the same order as their icons in stickerIcons.
     */
    public static final int[] headStickers = {
            R.drawable.head_01, R.drawable.head_02, R.drawable.head_03
    };

    /**
     * Category at index 1 of stickerIcons (sic_comic), with three entries.
     */
    public static final int[] comicStickers = {
            R.drawable.comic_01, R.drawable.comic_02, R.drawable.comic_03
    };

    /**
     * Category at index 2 of stickerIcons (sic_bina), with three entries.
     */
    public static final int[] binaStickers = {
            R.drawable.bina_01, R.drawable.bina_02, R.drawable.bina_03
    };

    /**
     * Category at index 3 of stickerIcons, with four entries. The last one is emo_16, so a
     * sticker's position here does not match its file number.
     */
    public static final int[] emoStickers = {
            R.drawable.emo_01, R.drawable.emo_02, R.drawable.emo_03, R.drawable.emo_16
    };

    /**
     * Category at index 4 of stickerIcons (sic_love), with three entries.
     */
    public static final int[] loveStickers = {
            R.drawable.love_01, R.drawable.love_02, R.drawable.love_03
    };

    /**
     * Category at index 5 of stickerIcons, with four entries. meme_10 follows meme_03, so
     * positions and file numbers differ here as well.
     */
    public static final int[] memeStickers = {
            R.drawable.meme_01, R.drawable.meme_02, R.drawable.meme_03, R.drawable.meme_10
    };

    /**
     * Category at index 6 of stickerIcons (sic_noti), with three entries.
     */
    public static final int[] notiStickers = {
            R.drawable.noti_01, R.drawable.noti_02, R.drawable.noti_03
    };

    /**
     * Category at index 7 of stickerIcons (sic_strike), with three entries.
     */
    public static final int[] strikeStickers = {
            R.drawable.strike_01, R.drawable.strike_02, R.drawable.strike_03
    };

    /**
     * Category at index 8 of stickerIcons (sic_kitty), with three entries.
     */
    public static final int[] kittyStickers = {
            R.drawable.kitty_01, R.drawable.kitty_02, R.drawable.kitty_03
    };

    /**
     * Category at index 9 of stickerIcons (sic_cutes), with three entries.
     */
    public static final int[] cutesStickers = {
            R.drawable.cutes_01, R.drawable.cutes_02, R.drawable.cutes_03
    };

    /**
     * Category at index 10 of stickerIcons (sic_dog), with three entries.
     */
    public static final int[] dogStickers = {
            R.drawable.dog_01, R.drawable.dog_02, R.drawable.dog_03
    };

    /**
     * Category at index 11 of stickerIcons (sic_sushi), with three entries.
     */
    public static final int[] sushiStickers = {
            R.drawable.sushi_01, R.drawable.sushi_02, R.drawable.sushi_03
    };

    /**
     * Category at index 12 of stickerIcons (sic_sky), with three entries.
     */
    public static final int[] skyStickers = {
            R.drawable.sky_01, R.drawable.sky_02, R.drawable.sky_03
    };

    /**
     * Category at index 13 of stickerIcons (sic_pandacharac), with three entries.
     */
    public static final int[] pandacharacStickers = {
            R.drawable.pandacharac_01, R.drawable.pandacharac_02, R.drawable.pandacharac_03
    };

    /**
     * Category at index 14 of stickerIcons (sic_dino), with three entries.
     */
    public static final int[] dinoStickers = {
            R.drawable.dino_01, R.drawable.dino_02, R.drawable.dino_03
    };

    /**
     * Category at index 15 of stickerIcons (sic_girlemo), with three entries.
     */
    public static final int[] girlemoStickers = {
            R.drawable.girlemo_01, R.drawable.girlemo_02, R.drawable.girlemo_03
    };

    /**
     * Category at index 16 of stickerIcons (sic_cimal), with three entries.
     */
    public static final int[] cimalStickers = {
            R.drawable.cimal_01, R.drawable.cimal_02, R.drawable.cimal_03
    };

    /**
     * Category at index 17 of stickerIcons (sic_acuti), with three entries.
     */
    public static final int[] acutiStickers = {
            R.drawable.acuti_01, R.drawable.acuti_02, R.drawable.acuti_03
    };

    /**
     * Category at index 18 of stickerIcons (sic_fatgirl), with three entries.
     */
    public static final int[] fatgirlStickers = {
            R.drawable.fatgirl_01, R.drawable.fatgirl_02, R.drawable.fatgirl_03
    };

    /**
     * Category at index 19 of stickerIcons (sic_nemoji), with three entries.
     */
    public static final int[] nemojiStickers = {
            R.drawable.nemoji_01, R.drawable.nemoji_02, R.drawable.nemoji_03
    };

    /**
     * Category at index 20 of stickerIcons (sic_stud), with three entries.
     */
    public static final int[] studStickers = {
            R.drawable.stud_01, R.drawable.stud_02, R.drawable.stud_03
    };

    /**
     * Category at index 21 of stickerIcons, the last one, with three entries.
     */
    public static final int[] cloudStickers = {
            R.drawable.cloud_01, R.drawable.cloud_02, R.drawable.cloud_03
    };

    /** Colour swatches col_01..col_45; the editors map each to its text or background colour. */
    public static final int[] textColors = {
            R.drawable.col_01, R.drawable.col_02, R.drawable.col_03, R.drawable.col_04, R.drawable.col_05,
            R.drawable.col_06, R.drawable.col_07, R.drawable.col_08, R.drawable.col_09, R.drawable.col_10,
            R.drawable.col_11, R.drawable.col_12, R.drawable.col_13, R.drawable.col_14, R.drawable.col_15,
            R.drawable.col_16, R.drawable.col_17, R.drawable.col_18, R.drawable.col_19, R.drawable.col_20,
            R.drawable.col_21, R.drawable.col_22, R.drawable.col_23, R.drawable.col_24, R.drawable.col_25,
            R.drawable.col_26, R.drawable.col_27, R.drawable.col_28, R.drawable.col_29, R.drawable.col_30,
            R.drawable.col_31, R.drawable.col_32, R.drawable.col_33, R.drawable.col_34, R.drawable.col_35,
            R.drawable.col_36, R.drawable.col_37, R.drawable.col_38, R.drawable.col_39, R.drawable.col_40,
            R.drawable.col_41, R.drawable.col_42, R.drawable.col_43, R.drawable.col_44, R.drawable.col_45
    };

    /** Font previews, one per file in assets/fonts. */
    public static final int[] fontIcons = {
            R.drawable.f_allright, R.drawable.f_bebas, R.drawable.f_boldbrush, R.drawable.f_boom,
            R.drawable.f_brocha, R.drawable.f_burn, R.drawable.f_cutie, R.drawable.f_days,
            R.drawable.f_friday, R.drawable.f_grand, R.drawable.f_hamurz, R.drawable.f_hanging,
            R.drawable.f_keep, R.drawable.f_lobster, R.drawable.f_ordner, R.drawable.f_peas,
            R.drawable.f_phage, R.drawable.f_protes, R.drawable.f_simplifica, R.drawable.f_sketch,
            R.drawable.f_swag, R.drawable.f_varsity
    };

    /** ic_bubble_00 removes the text background; ic_bubble_NN sets bubble_NN. */
    public static final int[] bubbleIcons = {
            R.drawable.ic_bubble_00, R.drawable.ic_bubble_01, R.drawable.ic_bubble_02, R.drawable.ic_bubble_03,
            R.drawable.ic_bubble_04, R.drawable.ic_bubble_05, R.drawable.ic_bubble_06, R.drawable.ic_bubble_07,
            R.drawable.ic_bubble_08, R.drawable.ic_bubble_09, R.drawable.ic_bubble_10, R.drawable.ic_bubble_15,
            R.drawable.ic_bubble_16, R.drawable.ic_bubble_17, R.drawable.ic_bubble_18, R.drawable.ic_bubble_19,
            R.drawable.ic_bubble_20, R.drawable.ic_bubble_21, R.drawable.ic_bubble_22, R.drawable.ic_bubble_23,
            R.drawable.ic_bubble_24, R.drawable.ic_bubble_25, R.drawable.ic_bubble_26, R.drawable.ic_bubble_27
    };

    /** Square backgrounds: blur_01 is the blurred photo, col_NN a colour. */
    public static final int[] backgroundItems = {
            R.drawable.blur_01, R.drawable.col_01, R.drawable.col_02, R.drawable.col_03, R.drawable.col_04,
            R.drawable.col_05, R.drawable.col_06, R.drawable.col_07, R.drawable.col_08, R.drawable.col_09,
            R.drawable.col_10, R.drawable.col_11, R.drawable.col_12, R.drawable.col_13, R.drawable.col_14,
            R.drawable.col_15, R.drawable.col_16, R.drawable.col_17, R.drawable.col_18, R.drawable.col_19,
            R.drawable.col_20, R.drawable.col_21, R.drawable.col_22, R.drawable.col_23, R.drawable.col_24,
            R.drawable.col_25, R.drawable.col_26, R.drawable.col_27, R.drawable.col_28, R.drawable.col_29,
            R.drawable.col_30, R.drawable.col_31, R.drawable.col_32, R.drawable.col_33, R.drawable.col_34,
            R.drawable.col_35, R.drawable.col_36, R.drawable.col_37, R.drawable.col_38, R.drawable.col_39,
            R.drawable.col_40, R.drawable.col_41, R.drawable.col_42, R.drawable.col_43, R.drawable.col_44,
            R.drawable.col_45
    };

    /** Square borders: black, white, none. */
    public static final int[] borderItems = {
            R.drawable.col_01, R.drawable.col_02, R.drawable.ic_bubble_00
    };

    /** Collage layout icons, in the order of the layout switch positions. */
    public static final int[] collageLayouts2 = {
            R.drawable.collage2_0, R.drawable.collage2_1
    };

    /**
     * Six layouts for three photos, at positions 0 to 5 in the same switch order as
     * collageLayouts2.
     */
    public static final int[] collageLayouts3 = {
            R.drawable.collage3_0, R.drawable.collage3_1, R.drawable.collage3_2,
            R.drawable.collage3_3, R.drawable.collage3_4, R.drawable.collage3_5
    };

    /**
     * Five layouts for four photos, at positions 0 to 4.
     */
    public static final int[] collageLayouts4 = {
            R.drawable.collage4_0, R.drawable.collage4_1, R.drawable.collage4_2, R.drawable.collage4_3, R.drawable.collage4_4
    };

    /** Mirror layout icons, set0..set5. */
    public static final int[] mirrorLayouts = {
            R.drawable.mirror_0, R.drawable.mirror_1, R.drawable.mirror_2,
            R.drawable.mirror_3, R.drawable.mirror_4, R.drawable.mirror_5
    };

    /** Pip frames: icon, mask (opaque where the photo shows) and overlay, by index. */
    public static final int[] pipIcons = {
            R.drawable.pip_icon_0, R.drawable.pip_icon_1, R.drawable.pip_icon_2
    };

    /**
     * Mask drawables at the same index as pipIcons, so this array must keep pipIcons' length and
     * order.
     */
    public static final int[] frameMasks = {
            R.drawable.pip_mask_0, R.drawable.pip_mask_1, R.drawable.pip_mask_2
    };

    /**
     * Overlay drawables, indexed the same way as pipIcons and frameMasks.
     */
    public static final int[] frameImages = {
            R.drawable.pip_frame_0, R.drawable.pip_frame_1, R.drawable.pip_frame_2
    };
}
