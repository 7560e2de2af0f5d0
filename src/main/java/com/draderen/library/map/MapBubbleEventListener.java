package com.draderen.library.map;

/**
 * Show calls come in the order shouldShowBubble, willShowBubble, didShowBubble. Both hide
 * callbacks fire on every hide request while a MapView is set, with null when no overlay is given,
 * even if the bubble stays.
 */
public interface MapBubbleEventListener {
	
	/**
	 * Called when the map bubble is going to be shown
	 * @param overlayClicked The icon overlay that has been clicked
	 * @param overlayItemIndex The index of the overlay item
	 * @return true if the bubble should be shown
	 */
	public boolean shouldShowBubble(IconOverlay overlayClicked, int overlayItemIndex);
	
	/**
	 * Called when the map bubble is going to be shown
	 * @param overlayClicked The icon overlay that has been clicked
	 * @param overlayItemIndex The index of the overlay item
	 */
	public void willShowBubble(IconOverlay overlayClicked, int overlayItemIndex);
	
	/**
	 * Called when the map bubble has shown
	 * @param overlayClicked The icon overlay that has been clicked
	 * @param overlayItemIndex The index of the overlay item
	 */
	public void didShowBubble(IconOverlay overlayClicked, int overlayItemIndex);
	
	/**
	 * Called when the map bubble is going to be hidden
	 * @param overlayClicked The icon overlay that has been clicked
	 */
	public void willHideBubble(IconOverlay overlayClicked);
	
	/**
	 * Called when the map bubble has been hidden
	 * @param overlayClicked The icon overlay that has been clicked
	 */
	public void didHideBubble(IconOverlay overlayClicked);

}
