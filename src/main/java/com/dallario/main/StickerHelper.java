/*
 * Holds the catalogue of four sticker packs. Static parallel arrays give each pack's id, name,
 * thumbnail, price and description at indexes 0 to 3, and getStickerCatList zips them into
 * StickerCategoryBean objects in that order. Each instance also builds two maps, icons and
 * thumbnails, from pack keys 1 to 4 to five drawable ids each, so key k belongs to the pack at
 * array index k - 1.
 */
package com.dallario.main;

import com.dallario.bean.StickerCategoryBean;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerHelper {

	/**
	 * The five static arrays must keep the same length and order; the catalogue loop reads all of
	 * them at each index of Sticker_Name.
	 */
	public static String[] Sticker_ID = {"1_T_TALK_APOO", "2_BINDO", "3_BINDA", "4_HI"};
	public static String[] Sticker_Name = {"T-Talk Apoo", "Bindo", "Bimba", "Hi Stickers!"};
	
	/**
	 * Drawable resource ids, one per pack, passed to setStickerImageId in the catalogue.
	 */
	public static int[] Sticker_Thumbnail = {R.drawable.apoo_main_thumb, R.drawable.bindo_thumb_main, R.drawable.bimba_thumb_main, R.drawable.hi_thumb_main};
	
	public static String[] Sticker_Price = {"Free", "Free", "Free", "Free"};
	public static String[] Sticker_Description = {"T-Talk's Apoo", "T-Talk's Bindo", "T-Talk's Bimba", "T-Talk's Hi Stickers"};
	
	/**
	 * Keys are 1-based pack numbers; each value is the same list object as the matching
	 * stickerListIconsType field.
	 */
	public HashMap<Integer, ArrayList<Integer>> Sticker_Complete_Icons_Map = new HashMap<Integer, ArrayList<Integer>>();
	public ArrayList<Integer> stickerListIconsType1 = new ArrayList<Integer>();
	public ArrayList<Integer> stickerListIconsType2 = new ArrayList<Integer>();
	public ArrayList<Integer> stickerListIconsType3 = new ArrayList<Integer>();
	public ArrayList<Integer> stickerListIconsType4 = new ArrayList<Integer>();
	
	/**
	 * Same layout as the icon map, holding the thumbnail ids.
	 */
	public HashMap<Integer, ArrayList<Integer>> Sticker_Complete_thumbs_Map = new HashMap<Integer, ArrayList<Integer>>();
	public ArrayList<Integer> stickerListThumbType1 = new ArrayList<Integer>();
	public ArrayList<Integer> stickerListThumbType2 = new ArrayList<Integer>();
	public ArrayList<Integer> stickerListThumbType3 = new ArrayList<Integer>();
	public ArrayList<Integer> stickerListThumbType4 = new ArrayList<Integer>();
	
	/**
	 * Every instance fills its own lists, so both maps are complete once the constructor returns.
	 */
	public StickerHelper(){
		initializeStickerIconList();
		initializeStickerThumbList();
	}
	
	private void initializeStickerThumbList() {
		// Sticker T-Talk Apoo
		this.stickerListThumbType1.add(R.drawable.apoo_hi_thumb);
		this.stickerListThumbType1.add(R.drawable.apoo_congrats_thumb);
		this.stickerListThumbType1.add(R.drawable.apoo_lol_thumb);
		this.stickerListThumbType1.add(R.drawable.apoo_bye_thumb);
		this.stickerListThumbType1.add(R.drawable.apoo_thank_thumb);
		// Key 1 matches Sticker_ID index 0; the later puts follow the same offset.
		this.Sticker_Complete_thumbs_Map.put(1, this.stickerListThumbType1);
		
		// Sticker Bindo
		this.stickerListThumbType2.add(R.drawable.bindo_1_thumb);
		this.stickerListThumbType2.add(R.drawable.bindo_2_thumb);
		this.stickerListThumbType2.add(R.drawable.bindo_3_thumb);
		this.stickerListThumbType2.add(R.drawable.bindo_4_thumb);
		this.stickerListThumbType2.add(R.drawable.bindo_5_thumb);
		this.Sticker_Complete_thumbs_Map.put(2, this.stickerListThumbType2);
		
		// Sticker Bimba
		this.stickerListThumbType3.add(R.drawable.bimba_1_thumb);
		this.stickerListThumbType3.add(R.drawable.bimba_2_thumb);
		this.stickerListThumbType3.add(R.drawable.bimba_3_thumb);
		this.stickerListThumbType3.add(R.drawable.bimba_4_thumb);
		this.stickerListThumbType3.add(R.drawable.bimba_5_thumb);
		this.Sticker_Complete_thumbs_Map.put(3, this.stickerListThumbType3);
		
		// Sticker Hi! Stickers
		this.stickerListThumbType4.add(R.drawable.hi);
		this.stickerListThumbType4.add(R.drawable.good_morning);
		this.stickerListThumbType4.add(R.drawable.good_night);
		this.stickerListThumbType4.add(R.drawable.i_am_busy);
		this.stickerListThumbType4.add(R.drawable.thank_you);
		// This pack's thumbnail list holds the same drawables as its icon list, unlike the other
		// three packs.
		this.Sticker_Complete_thumbs_Map.put(4, this.stickerListThumbType4);
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes show up in this helper; keys other
	 * than 1 to 4 give null.
	 */
	public ArrayList<Integer> getStickerThumbsFromMap(int keyPossition){
		return Sticker_Complete_thumbs_Map.get(keyPossition);
	}
	
	/**
	 * Same lookup in the icon map, with the same null for an unknown key.
	 */
	public ArrayList<Integer> getStickerTypeFromMap(int keyPossition){
		return Sticker_Complete_Icons_Map.get(keyPossition);
	}

	private void initializeStickerIconList() {
		// Sticker T-Talk Apoo
		stickerListIconsType1.add(R.drawable.apoo_hi);
		stickerListIconsType1.add(R.drawable.apoo_congrats);
		stickerListIconsType1.add(R.drawable.apoo_lol);
		stickerListIconsType1.add(R.drawable.apoo_bye);
		stickerListIconsType1.add(R.drawable.apoo_thank_you);
		this.Sticker_Complete_Icons_Map.put(1, this.stickerListIconsType1);
		
		// Sticker Bindo
		stickerListIconsType2.add(R.drawable.bindo_1);
		stickerListIconsType2.add(R.drawable.bindo_2);
		stickerListIconsType2.add(R.drawable.bindo_3);
		stickerListIconsType2.add(R.drawable.bindo_4);
		stickerListIconsType2.add(R.drawable.bindo_5);
		this.Sticker_Complete_Icons_Map.put(2, this.stickerListIconsType2);
		
		// Sticker Bimba
		stickerListIconsType3.add(R.drawable.bimba_1);
		stickerListIconsType3.add(R.drawable.bimba_2);
		stickerListIconsType3.add(R.drawable.bimba_3);
		stickerListIconsType3.add(R.drawable.bimba_4);
		stickerListIconsType3.add(R.drawable.bimba_5);
		this.Sticker_Complete_Icons_Map.put(3, this.stickerListIconsType3);
		
		// Sticker Hi! Stickers
		stickerListIconsType4.add(R.drawable.hi);
		stickerListIconsType4.add(R.drawable.good_morning);
		stickerListIconsType4.add(R.drawable.good_night);
		stickerListIconsType4.add(R.drawable.i_am_busy);
		stickerListIconsType4.add(R.drawable.thank_you);
		this.Sticker_Complete_Icons_Map.put(4, this.stickerListIconsType4);
	}
	
	public static ArrayList<StickerCategoryBean> getStickerCatList(){
		ArrayList<StickerCategoryBean> stickerCatList = new ArrayList<StickerCategoryBean>();
		// A new bean is made on each pass, so every list entry is a separate object.
		StickerCategoryBean stickerCatBean = null;
		// The loop bound is Sticker_Name.length, 4 here, so the list has one bean per pack in
		// array order.
		for(int i = 0; i < StickerHelper.Sticker_Name.length; i++){
			stickerCatBean = new StickerCategoryBean();
			stickerCatBean.setStickerId(StickerHelper.Sticker_ID[i]);
			stickerCatBean.setStickerName(StickerHelper.Sticker_Name[i]);
			stickerCatBean.setStickerPrice(StickerHelper.Sticker_Price[i]);
			stickerCatBean.setStickerImageId(StickerHelper.Sticker_Thumbnail[i]);
			stickerCatBean.setStickerDescription(StickerHelper.Sticker_Description[i]);
			stickerCatList.add(stickerCatBean);
		}
		
		// A new list on every call; the caller can change it without touching the arrays.
		return stickerCatList;
	}
}
