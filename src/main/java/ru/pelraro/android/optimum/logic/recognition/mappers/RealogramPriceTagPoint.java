/*
 * A PointF-based price-tag marker: the point supplies x and y, and the public height and width
 * give its size. It carries the automatically detected box, price and face position next to a user
 * price and user face position, plus a correction id and an active flag that start at 1. An edit
 * counter records whether the marker has changed.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.graphics.PointF;

public class RealogramPriceTagPoint extends PointF {

	/**
	 * A counter rather than a boolean: setEdited adds one and setNotEdited subtracts one, so two
	 * setEdited calls and one setNotEdited still leave it edited. Unmatched setNotEdited calls
	 * push it below zero, and then more setEdited calls are needed before isEdited returns true.
	 */
	private int _editNumber = 0;

	// автоматическое описание
	private int autoX = 0;
	private int autoY = 0;
	private int autoW = 0;
	private int autoH = 0;

	private int autoFacePosX = 0;
	private int autoFacePosY = 0;

	// пользовательские данные
	private int manualFacePosX = 0;
	private int manualFacePosY = 0;

	// автоматическая цена
	private double autoPrice = 0;
	private double manualPrice = 0;

	// правка
	private int corId = 1;
	private int activeFlag = 1;
	// Tags count as correctly priced unless a price check marks them; no check in this build does.
	private boolean priceCorrect = true;
	/**
	 * These public fields are set only by the seven-argument constructor; otherwise they stay 0.
	 */
	public int height;
	public int width;

	/**
	 * Size, prices and face positions all stay 0.
	 */
	public RealogramPriceTagPoint(int x, int y) {
		super(x, y);
	}

	/**
	 * price becomes the manual price, and ps and pp become the manual face X and Y. All automatic
	 * values stay 0.
	 */
	public RealogramPriceTagPoint(int x, int y, int h, int w, double price,
			int ps, int pp) {
		super(x, y);
		height = h;
		width = w;
		manualPrice = price;
		manualFacePosX = ps;
		manualFacePosY = pp;
	}

	public boolean isEdited() {
		return _editNumber > 0;
	}

	public void setEdited() {
		_editNumber++;
	}

	public void setNotEdited() {
		_editNumber--;
	}

	public int getAutoX() {
		return autoX;
	}

	public void setAutoX(int autoX) {
		this.autoX = autoX;
	}

	public int getAutoY() {
		return autoY;
	}

	public void setAutoY(int autoY) {
		this.autoY = autoY;
	}

	public int getAutoW() {
		return autoW;
	}

	public void setAutoW(int autoW) {
		this.autoW = autoW;
	}

	public int getAutoH() {
		return autoH;
	}

	public void setAutoH(int autoH) {
		this.autoH = autoH;
	}

	public double getAutoPrice() {
		return autoPrice;
	}

	public void setAutoPrice(double autoPrice) {
		this.autoPrice = autoPrice;
	}

	public int getCorId() {
		return corId;
	}

	public void setCorId(int corId) {
		this.corId = corId;
	}

	public boolean isPriceCorrect() {
		return priceCorrect;
	}

	public int getActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(int activeFlag) {
		this.activeFlag = activeFlag;
	}

	public double getManualPrice() {
		return manualPrice;
	}

	public void setManualPrice(double userPrice) {
		this.manualPrice = userPrice;
	}

	public int getAutoFacePosX() {
		return autoFacePosX;
	}

	public void setAutoFacePosX(int autoFacePosX) {
		this.autoFacePosX = autoFacePosX;
	}

	public int getAutoFacePosY() {
		return autoFacePosY;
	}

	public void setAutoFacePosY(int autoFacePosY) {
		this.autoFacePosY = autoFacePosY;
	}

	public int getManualFacePosX() {
		return manualFacePosX;
	}

	public void setManualFacePosX(int manualFacePosX) {
		this.manualFacePosX = manualFacePosX;
	}

	public int getManualFacePosY() {
		return manualFacePosY;
	}

	public void setManualFacePosY(int manualFacePosY) {
		this.manualFacePosY = manualFacePosY;
	}

}
