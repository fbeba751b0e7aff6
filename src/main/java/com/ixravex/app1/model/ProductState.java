/*
 * Mutable holder for the display and quantity state of one product entry. It has text fields,
 * integer counters and limits, an enabled flag, and references to an OrderItem, a CartItem and two
 * FilterOption values. Every member is a plain accessor with no checks, so, for example, quantity
 * can be set outside minQuantity and maxQuantity; callers must enforce such limits.
 */
package com.ixravex.app1.model;

public class ProductState {
    private String subtitle;
    /**
     * Starts as "", unlike the other strings, so getCode returns "" rather than null before
     * setCode. setCode can still store null.
     */
    private String code = "";
    private String hint;
    private String message;
    private String label;
    private String unit;
    private boolean enabled;
    /**
     * The int fields all default to 0 until their setters run, so 0 cannot be told apart from "not
     * set".
     */
    private int status;
    private int quantity;
    private int limit;
    private int index;
    private int count;
    /**
     * Step, maximum and minimum quantity are stored independently; nothing here relates them to
     * quantity or to each other.
     */
    private int stepQuantity;
    private int maxQuantity;
    private int minQuantity;
    private int level;
    private int reviewCount;
    private int goodCount;
    private int score;
    private int version;
    private int rank;
    private int totalStock;

    /**
     * The references are stored as given, so later changes to these objects elsewhere show through
     * the getters.
     */
    private OrderItem product;
    private CartItem cartItem;
    private FilterOption ticket;
    private FilterOption shop;

    public String getMessage() {
        return this.message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProduct(OrderItem product) {
        this.product = product;
    }

    public void setShop(FilterOption shop) {
        this.shop = shop;
    }

    /**
     * Keeps the given CartItem reference; callers wanting an independent snapshot must clone it
     * first.
     */
    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    public void setTicket(FilterOption ticket) {
        this.ticket = ticket;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return this.status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIndex() {
        return this.index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return this.count;
    }

    public void setTotalStock(int totalStock) {
        this.totalStock = totalStock;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTotalStock() {
        return this.totalStock;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public CartItem getCartItem() {
        return this.cartItem;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public String getCode() {
        return this.code;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public FilterOption getTicket() {
        return this.ticket;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getRank() {
        return this.rank;
    }

    public void setStepQuantity(int stepQuantity) {
        this.stepQuantity = stepQuantity;
    }

    public String getUnit() {
        return this.unit;
    }

    /**
     * Any int is accepted, including negatives and values beyond limit or totalStock.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getReviewCount() {
        return this.reviewCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getGoodCount() {
        return this.goodCount;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMinQuantity() {
        return this.minQuantity;
    }

    public int getMaxQuantity() {
        return this.maxQuantity;
    }

    public int getStepQuantity() {
        return this.stepQuantity;
    }

    public OrderItem getProduct() {
        return this.product;
    }

    public FilterOption getShop() {
        return this.shop;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getScore() {
        return this.score;
    }

    public String getLabel() {
        return this.label;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getHint() {
        return this.hint;
    }
}
