/*
 * Parses news lists through the shared UECMSParser and singles out the stock market chronicle.
 * parseCMSList parses JSON data with the given rule sets and moves the first item in either
 * chronicle section to position 0. getCronica downloads the chronicle XML feed, parses it with an
 * XML-typed parser and returns its first item in one of those sections, or null.
 */
package com.ue.projects.expansion.parser;

import android.content.Context;
import android.text.TextUtils;

import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.parsers.noticias.UECMSParser;
import com.ue.projects.framework.uecmsparser.utils.Utils;
import com.ue.projects.framework.ueconnectivity.Connections;
import com.ue.projects.framework.ueconnectivity.cache.CacheManager;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;

public class NoticiasParser {

	/**
	 * Section name matched alongside the path "mercados/cronica-bolsa", so an item tagged either
	 * way counts as the chronicle.
	 */
	public static final String CRONICA_DE_BOLSA_SECTION_XML = "crónica de bolsa";
	
	public static CMSList parseCMSList(String data, String parser_android, String parser_android_atomos){

		UECMSParser uecmsParser = UECMSParser.getInstance(UECMSParser.TypeService.JSON, false, false);

		CMSList list = uecmsParser.parseList(data, false, parser_android, parser_android_atomos);

        // Moves the first stock market chronicle to the top of the list
        if(list != null){
            
            int size_items = list.size();
            CMSItem item = null;
            
            // size_items is read once before the loop; the remove and add-at-0 below leave the
            // size unchanged, and the break stops after the first match. Example: a chronicle at
            // index 3 of getCMSListItems moves to index 0 and the items that were at 0 to 2 shift
            // to 1 to 3.
            for(int i = 0; i < size_items; i++){
                
                item = list.get(i);
                
                if(item instanceof NoticiaItem){
    
                    NoticiaItem noticiaItem = (NoticiaItem)item;
                    if((list.getCMSListItems() != null && noticiaItem.isThisSection("mercados/cronica-bolsa")) || noticiaItem.isThisSection(NoticiasParser.CRONICA_DE_BOLSA_SECTION_XML)){
                        list.getCMSListItems().remove(i);
                        list.getCMSListItems().add(0, noticiaItem);
                        break;
                    }

                }
                
            }
            
            
        }

		return list;
		
	}
	
	/**
	 * Returns null when the download comes back empty, when parsing yields no list, or when no
	 * NoticiaItem belongs to a chronicle section.
	 */
	public static NoticiaItem getCronica(final Context context){

        NoticiaItem cronica = null;

        String strRssBolsa = Connections.getJSONFromURLConnection(
        	context,
			"http://cdn.news-feed.example/rss/long/mercados/cronica-bolsa.xml",
			CacheManager.CacheType.NONE,
			Connections.CachePolicy.STANDARD,
			true
		);

        if(!TextUtils.isEmpty(strRssBolsa)){

            // Falls back to the rules bundled in the test assets
            String parser_android = UECoreApplication.getInstance().getNoticeJsonRules(context, false);
            // Only parser_android has a fallback; parser_android_atomos is passed on as returned,
            // even when empty.
            String parser_android_atomos = UECoreApplication.getInstance().getNoticeJsonRules(context, true);
            if(TextUtils.isEmpty(parser_android)){
                parser_android = Utils.getResourceFromTestAssets(context.getClass(), "parser_android.json");
            }

            // The feed is XML, so an XML-typed parser instance is requested here, unlike the JSON
            // one in parseCMSList.
            CMSList cmsList = UECMSParser.getInstance(UECMSParser.TypeService.XML, false, false).parseList(strRssBolsa, false, parser_android, parser_android_atomos);
            if (cmsList != null) {
                CMSItem item = null;
                int size_items = cmsList.size();
                for (int i = 0; i < size_items; i++) {
                    item = cmsList.get(i);
                    if (item instanceof NoticiaItem) {
                        NoticiaItem noticiaItem = (NoticiaItem) item;
                        if (noticiaItem.isThisSection("mercados/cronica-bolsa") || noticiaItem.isThisSection(NoticiasParser.CRONICA_DE_BOLSA_SECTION_XML)) {
                            cronica = noticiaItem;
                            break;
                        }
                    }

                }
            }

        }

        return cronica;

    }
	
}
