package com.talmedor.edutube.lesson;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SubRipParser {

	/**
	 * Parses the SubRip formatted string
	 * 
	 * @param subRipContent
	 * @return
	 *  List of the parsed subrip items
	 */
	public static List<SubRipItem> parseSubRipContent(String subRipContent) {

		// Prepare array list for subrip items
		List<SubRipItem> subrips = new ArrayList<SubRipItem>();

		// Normalize block separators to \n\n
		subRipContent = subRipContent.replaceAll("\n\r\n", "\n\n");
		// Runs after the CRLF replace, so both kinds of blank line end up as the \n\n separator
		// split on below.
		subRipContent = subRipContent.replaceAll("\n\n\n", "\n\n");

		// Split each text bock by two new line characters
		String[] textBlocks = subRipContent.split("\n\n");
		Log.v("subrip", "textbolck length"+textBlocks.length);

		// Convert VALID subrip formatted strings into objects
		for (int i=0; i<textBlocks.length; i++) {
			// Blocks that are not valid items come back as null and are dropped, so item numbers
			// in the result may have gaps.
			SubRipItem subrip = parseSubRipItem(textBlocks[i]);
			
			// If the subRipItem returned isn't null, add it to the list
			if (subrip != null) {
				subrips.add(subrip);
			}
		}
		
		return subrips;
	}

	/**
	 * Parses a block of text formated in subrip format into a SubRip object
	 * 
	 * @param subRipItemContent
	 *  Block of text to parse
	 * @return
	 *  SubRipItem if text can be parsed, else null
	 */
	public static SubRipItem parseSubRipItem(String subRipItemContent) {
		// Split the contained by a new line character
		String[] lines = subRipItemContent.split("\n");
		
		// The array length has to be at least 3 
		if (lines.length >= 3) {
			// Remove any \r
			for (int i=0; i<lines.length; i++) {
				String line = lines[i];
				// Removes the \r left by CRLF line endings, which would otherwise make parseInt on
				// the item number fail.
				line = new String(line.replaceAll("\\r", ""));
				lines[i] = line;
			}

			// The first line should convert correctly to an Integer
			String currentLine = lines[0].replace("\uFEFF", "").trim();
			// A non-numeric first line makes the block invalid, so null is returned.
			int itemNumber;
			try {
				itemNumber = Integer.parseInt(currentLine);
			} catch (NumberFormatException e) {
				return null;
			}

			// Second line comprises of a start time and an end time, separated by -->
			String[] timeStrings = lines[1].split("-->");

			// Third line is the description
			String itemText = lines[2];
			
			// If timeStrings doesn't contain 2 elements, invalid content
			if (timeStrings.length != 2) {
				return null;
			}
			
			// Spaces around --> are removed before the times are parsed.
			String startTimeString = timeStrings[0].replaceAll(" ","");
			String endTimeString = timeStrings[1].replaceAll(" ","");
			startTimeString = startTimeString.replaceAll("\n","");
			endTimeString = endTimeString.replaceAll("\n","");

			// For example, 00:04:12,119 gives 4*60 + 12 + 119/1000 = 252.119 seconds.
			double startTime = timeIntervalFromSubRipTimeString(startTimeString);
			double endTime = timeIntervalFromSubRipTimeString(endTimeString);
			
			SubRipItem subrip = new SubRipItem();
			subrip.setItemNumber(itemNumber);
			subrip.setStartTime(startTime);
			subrip.setEndTime(endTime);
			subrip.setText(itemText);
			return subrip;
		
		} else {
			// Invalid subrip item... just skip
			return null;
		}
	}
	
	private static double timeIntervalFromSubRipTimeString(String subripTimeString) {
		// Converts the string into a time interval in seconds
		// Expecting 24 hour format
		// Example 00:04:12,119
		String[] components = subripTimeString.split(",");
		int milliseconds = 0;
		// Without a comma part, milliseconds stay 0.
		if (components.length == 2) {
			milliseconds = Integer.parseInt(components[1]);
		}
		
		int hours, minutes, seconds;
		String[] hoursMinutesSeconds = components[0].split(":");
		hours = Integer.parseInt(hoursMinutesSeconds[0]);
		minutes = Integer.parseInt(hoursMinutesSeconds[1]);
		seconds = Integer.parseInt(hoursMinutesSeconds[2]);
		
		return (hours * 60 * 60) + (minutes * 60) + seconds + ((double)milliseconds/1000);
	}
}
