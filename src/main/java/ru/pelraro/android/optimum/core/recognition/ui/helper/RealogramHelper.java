/*
 * Loads one store's realogram data into a RealogramData page: price tags grouped by position and
 * keyed by product face, product pins, POSM pins and shelf outlines, each stored under storeId.
 * Items and tags come from RecognitionHelper, and getPins turns items into RealogramPoints with
 * fill, title, text, color and optional position labels. The Bundle supplies a no-price-tag filter
 * and a product id list that both pin queries receive.
 */
package ru.pelraro.android.optimum.core.recognition.ui.helper;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.RealogramData;
import ru.pelraro.android.optimum.logic.recognition.RealogramItem;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.RealogramPriceTagItem;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;

public class RealogramHelper {



    public static void loadRealogramPageData(Document document, RealogramData realogramPage,
                                       String storeId, boolean retailId, Bundle bundle ) {

        HashMap<Point, RealogramPriceTagPoint> pricetageMap = new HashMap<Point, RealogramPriceTagPoint>();
        realogramPage.setRealogramPrices(storeId, pricetageMap);
        ArrayList<RealogramPriceTagItem> tags = RecognitionHelper.getRealogramPriceTagItems(
                document.getId(), storeId);
        realogramPage.setRealogramPriceTagItems(storeId, tags);

        HashMap<Point, RealogramPriceTagPoint> tagMap = new HashMap<Point, RealogramPriceTagPoint>();
        for(RealogramPriceTagItem tag : tags) {
            // Tags at the same position share one RealogramPriceTagPoint through tagMap, so a tag
            // linked to several faces is reachable from each face key in pricetageMap.
            Point tagP = new Point(tag.getPosX(), tag.getPosY());
            Point face;
            // Face coordinates that are both negative are flipped to positive, so (-10,-20) and
            // (10,20) key the same face; if only one is negative they are kept as is, and the
            // price tag point still receives the raw signed values.
            if(tag.getFacePosX() < 0 && tag.getFacePosY() < 0) {
                face = new Point(- tag.getFacePosX(), - tag.getFacePosY());
            } else {
                face = new Point(tag.getFacePosX(), tag.getFacePosY());
            }

            RealogramPriceTagPoint priceTag = tagMap.get(tagP);
            if (priceTag == null) {
                priceTag = new RealogramPriceTagPoint(tagP.x, tagP.y,
                        tag.getHeight(), tag.getWidth(),
                        tag.getPrice(), tag.getFacePosX(), tag.getFacePosY());
                // In price control mode each new price tag point starts with active flag 0.
                if (realogramPage.isPriceControl()) {
                    priceTag.setActiveFlag(0);
                }
                tagMap.put(tagP, priceTag);
            }
            pricetageMap.put(face, priceTag);
        }
        
        // When a key is absent, noPricetag is false and idList is null; both go unchanged to each
        // getPins query.
        boolean noPricetag = bundle.getBoolean("KEY_FILTER_NO_PRICETAG", false);
        ArrayList<Integer> idList = bundle.getIntegerArrayList("extra_productsIds");

        // Item colors come from the page's mapper only when retailId is true; with null, getPins
        // leaves the point colors untouched.
        RealogramData.RealogramColorsMapper colorMapper =
                retailId ? realogramPage.getColorMapper() : null;
        GetPinsResult result =
                getPins(document, realogramPage, storeId, realogramPage.getViewSettings().getTypeProducts().getType(),
                        colorMapper, noPricetag, idList );
        realogramPage.setRealogramPoints(storeId, result.getPins());
        realogramPage.setFilteredItems(storeId, result.getItems());

        // A second query with type 4 and POSMColorMapper paints every POSM pin one violet color;
        // its item list is not stored.
        GetPinsResult resultPosm = getPins(document, realogramPage, storeId, 4, new POSMColorMapper(), noPricetag, idList );
        realogramPage.setPOSMs(storeId, resultPosm.getPins());

        // The shelf outline query uses type 2 with no price tag or id filter.
        ArrayList<RealogramItem> shelfs = RecognitionHelper.getRealogramItems(
                storeId, 2, false, null);
        ArrayList<RealogramPoint> shelfPoints = new ArrayList<RealogramPoint>();
        for(RealogramItem shelfItem : shelfs){
            RealogramPoint shelfPoint = new RealogramPoint(shelfItem.getPosX(), shelfItem.getPosY(),
                    shelfItem.getWidth(), shelfItem.getHeight(), false, false);
            shelfPoint.setFill(true);
            // Only shelves with a non-negative index get a text label.
            if(shelfItem.getShelfIndex() >= 0){
                String indexStr = "" + shelfItem.getShelfIndex();
                shelfPoint.setText(indexStr);
            }
            shelfPoints.add(shelfPoint);
        }
        realogramPage.setShelfs(storeId, shelfPoints);
    }

    /**
     * Returns one fixed color whatever the object id.
     */
    private static class POSMColorMapper implements RealogramData.IRealogramColorsMapper {
        private final int violetColor = Color.rgb(139, 0, 255);

        @Override
        public int getColor(int objectId) {
            return violetColor;
        }
    }

    /**
     * Builds a pin for each item; a null item list is treated as empty, so the result always holds
     * non-null lists.
     */
    private static GetPinsResult getPins(Document document, RealogramData realogramPage,
                                   String storeId, int type, RealogramData.IRealogramColorsMapper colorsMapper,
                                   boolean noPricetag, ArrayList<Integer> idList) {
        ArrayList<RealogramPoint> points = new ArrayList<RealogramPoint>();
        ArrayList<RealogramItem> items = RecognitionHelper.getRealogramItems(
                storeId, type, noPricetag, idList);

        if (items == null) {
            items = new ArrayList<RealogramItem>();
        }

        for (RealogramItem item : items) {
            RealogramPoint point = item.getPoint();
            // Duplicate items are drawn unfilled.
            point.setFill(!item.isDuplicate());
            point.setTitle(item.getIIDText());
            point.setText(item.getItemName());
            point.setAutoID(item.getIID());
            if (colorsMapper != null) {
                point.setColor(colorsMapper.getColor(item.getIID()));
            }
            if (realogramPage.getViewSettings().isShowIndexes()) {
                // Builds an "x.y" label, leaving out a negative part: x 2 and y 3 give "2.3", x -1
                // and y 3 give ".3", and both negative give "." which, at length 1, sets no label;
                // the shared builder is cleared after each item.
                StringBuilder sb = realogramPage.getFaceIndexStringBuilder();

                if (item.getShelfIndexX() >= 0)
                    sb.append(item.getShelfIndexX());
                sb.append('.');
                if (item.getShelfIndexY() >= 0)
                    sb.append(item.getShelfIndexY());
                if (sb.length() > 1) {
                    point.setPositionName(sb.toString());
                }

                sb.setLength(0);
            }
            points.add(point);
        }

        return new GetPinsResult(points, items);
    }

    public static boolean isShowGallery(DocumentType type) {
        // The result comes straight from the document type's boolean attribute with this fixed id.
        return type.getAttributeValueBoolean(16000345);
    }
}
