/*
 * Mutable row for the sound picker; an empty path plays the default notification sound.
 */
package com.alribex.bqcalendar;

public class SoundItem {
	public String title;
	public String path;
	public boolean selected;
	
	public SoundItem(){
		
	}
}
