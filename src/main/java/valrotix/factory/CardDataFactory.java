package valrotix.factory;

import java.nio.file.Paths;

import valrotix.card.CardDataInterface;
import valrotix.card.CardImage;

/** Gives the reader for a stored card image. */
public class CardDataFactory {

	private CardDataFactory() {
	}

	/**
	 * @param path the card image file
	 * @param timestamp the time of the download in seconds; the image carries its own dates, so
	 *            reading it does not need it
	 */
	public static CardDataInterface create(String path, long timestamp) {
		// timestamp is not used. Each call gives a new image that holds nothing until read() runs.
		return new CardImage(Paths.get(path));
	}
}
