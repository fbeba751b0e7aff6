/*
 * Gathers the extras chosen for an order, such as tableware, candles, cards, number selection,
 * blessing, note and a chosen accessory, and turns them into one short Chinese summary line
 * through getSummary. getSummary picks buildSummary when a NumberSelection is set and
 * buildGiftSummary when it is not; both return a fixed phrase for types 2 and 3 and otherwise join
 * phrases with "、" and drop the last separator. Setter names differ from fields: setDishware fills
 * tableware, setChocolate customCard, setDigitalCandle spec, setTitle blessing and setTip
 * customText.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class OrderSummary implements Serializable {
    
    private static final long serialVersionUID = 1790053280467957708L;
    
    /**
     * Defaults to 1, which takes the itemized branches of both builders; 2 or 3 short-circuits
     * them to a fixed phrase.
     */
    private int type = 1;
    
    private PriceTag tableware;
    
    private PriceTag candle;
    
    private CardAccessory card;
    
    private CardAccessory customCard;
    
    private SpecItem2 spec;
    
    private NumberSelection selection;
    
    private String blessing;
    
    private String note;
    
    private String customText;

    /**
     * The accessory the customer picked, with its fee. Null until setTicket is called.
     */
    private FilterOption ticket;
    
    /**
     * Dereferences selection with no null test; getSummary only calls it when selection is set.
     */
    private String buildSummary() {
        if (type == 2 || type == 3) {
            return "有祝福语";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            if (tableware != null) {
                // Id -1 gives "若干套餐具" (several sets); id 0 with no extra cutlery gives "无餐具"
                // (none); any other case adds the extras, so id 2 with extraCutlery 1 gives "餐具3套"
                // and id 0 with extraCutlery 2 gives "餐具2套".
                if (tableware.getId() == -1) {
                    stringBuilder.append("若干套餐具、");
                } else if (tableware.getId() == 0 && selection.getExtraCutlery() == 0) {
                    stringBuilder.append("无餐具、");
                } else {
                    stringBuilder.append("餐具" + (tableware.getId() + selection.getExtraCutlery()) + "套、");
                }
            }
            if (candle != null) {
                // Candles count as present when the selection's candles value is 1 or the candle
                // tag's id is nonzero.
                if (selection.getCandles() == 1 || candle.getId() != 0) {
                    stringBuilder.append("有蜡烛、");
                } else {
                    stringBuilder.append("无蜡烛、");
                }
            }
            // Needs at least one card object, then any nonzero custom candles, custom words or
            // card count; because && binds tighter than ||, each card's count is checked only when
            // that card is non-null.
            if ((customCard != null || card != null)
                    && (selection.getCustomCandles() != 0 || selection.getCustomWords() != 0
                    || customCard != null && customCard.getCount() != 0
                    || card != null && card.getCount() != 0)) {
                stringBuilder.append("有定制语、");
            }
            if (selection != null && selection.getFreeCandles() != null &&
                    selection.getFreeCandles().size() != 0)
                stringBuilder.append("有免费数字蜡烛" + selection.getFreeCandles().size() + "支、");
            if (selection != null && selection.getPaidCandles() != null &&
                    selection.getPaidCandles().size() != 0) {
                stringBuilder.append("收费数字蜡烛" + selection.getPaidCandles().size() + "、");
            }
            // Every appended phrase ends in "、", so cutting one character removes the trailing
            // separator; with nothing appended the result is "".
            String string = stringBuilder.toString();
            if (string.length() > 1) {
                string = string.substring(0 , string.length() - 1);
            }
            return string;
        } 
    }
    
    private String buildGiftSummary() {
        if (type == 2 || type == 3) {
            return "可以留祝福语";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            if (tableware != null) {
                // Unlike buildSummary, the count is the tableware id alone: -1 gives several sets,
                // 0 gives "不提供餐具" (none provided), and 3 gives "赠送餐具3套".
                if (tableware.getId() == -1) {
                    stringBuilder.append("若干套赠送餐具、");
                } else if (tableware.getId() != 0) {
                    stringBuilder.append("赠送餐具" + tableware.getId() + "套、");
                } else {
                    stringBuilder.append("不提供餐具、");
                }
            }
            if (candle != null) {
                if (candle.getId() != 0) {
                    stringBuilder.append("有免费蜡烛、");
                } else {
                    stringBuilder.append("无免费蜡烛、");
                }
            }
            // A one-pass loop, so break can skip the append: the custom-text phrase is added when
            // customCard has a nonzero count or price, or else when card exists with a nonzero
            // count or price; otherwise it is left out.
            do {
                if (customCard == null || customCard.getCount() == 0 && customCard.getPrice() == 0) {
                    if (card == null) {
                        break;
                    }
                    if (card.getCount() == 0 && card.getPrice() == 0) {
                        break;
                    }
                }
                stringBuilder.append("可以写定制语、");
            } while (false);
            String string = stringBuilder.toString();
            if (string.length() > 1) {
                string = string.substring(0, string.length() - 1);
            }
            return string;
        }
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDishware(PriceTag tableware) {
        this.tableware = tableware;
    }
    
    public void setCard(CardAccessory card) {
        this.card = card;
    }
    
    public void setDigitalCandle(SpecItem2 spec) {
        this.spec = spec;
    }
    
    public void setSelection(NumberSelection selection) {
        this.selection = selection;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public String getNote() {
        return note;
    }
    
    public void setCandle(PriceTag candle) {
        this.candle = candle;
    }
    
    public void setChocolate(CardAccessory customCard) {
        this.customCard = customCard;
    }
    
    public void setTitle(String blessing) {
        this.blessing = blessing;
    }
    
    public String getTitle() {
        return blessing;
    }
    
    public void setTip(String customText) {
        this.customText = customText;
    }
    
    public NumberSelection getSelection() {
        return selection;
    }
    
    public PriceTag getTableware() {
        return tableware;
    }
    
    public PriceTag getCandle() {
        return candle;
    }
    
    public CardAccessory getCard() {
        return card;
    }
    
    public CardAccessory getCustomCard() {
        return customCard;
    }
    
    public SpecItem2 getSpec() {
        return spec;
    }

    public String getSummary() {
        if (selection == null) {
            return buildGiftSummary();
        } else {
            return buildSummary();
        }
    }
    
    public String getTip() {
        return customText;
    }

    public void setTicket(FilterOption ticket) {
        this.ticket = ticket;
    }

    public FilterOption getTicket() {
        return ticket;
    }

    /**
     * Same object as getTicket.
     */
    public FilterOption getAccessory() {
        return ticket;
    }
}
