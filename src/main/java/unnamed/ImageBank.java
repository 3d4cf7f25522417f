/*
 * Builds and serves the images the game screen draws: seven tile images, picked by the low four
 * bits of a cell value, and background, card back, warning and message images picked by numeric
 * id. Tiles come from PNG resources whose names carry a letter chosen by the tile size, falling
 * back to a drawn disc when loading fails. release drops every reference.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBank implements ImageProvider {

	/**
	 * Index is tile type minus one.
	 */
	private Image[] tiles = new Image[7];

	private Image background;
	private Image cardBack;
	private Image warningIcon;
	private Image messageIcon;
	private Random random = new Random();
	private int tileSize;

	public ImageBank(int tSize, int hSize, boolean isColor) {

		tileSize = tSize;
		tiles[0] = createTile((byte) 1, tSize, hSize);
		tiles[1] = createTile((byte) 2, tSize, hSize);
		tiles[2] = createTile((byte) 3, tSize, hSize);
		tiles[3] = createTile((byte) 4, tSize, hSize);
		tiles[4] = createTile((byte) 5, tSize, hSize);
		tiles[5] = createTile((byte) 6, tSize, hSize);
		tiles[6] = createTile((byte) 7, tSize, hSize);
		// All four loads share one try, so a failure leaves that image and the ones after it null,
		// and getImage then returns null for them.
		try {
			background = loadImage((byte) 124);
			cardBack = loadImage((byte) 127);
			warningIcon = loadImage((byte) 126);
			messageIcon = loadImage((byte) 125);
		} catch (IOException e) {
		}
	}

	/** Loads a tile image, or draws a coloured disc when none is found. */
	private Image createTile(byte tileType, int wSize, int hSize) {

		// For tile size 10 and type 3 the resource is "/m3.png"; an unlisted size gives "/3.png".
		String suffix = sizeSuffix();
		Image tile = null;
		try {
			tile = Image.createImage("/" + suffix + tileType + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (tile != null)
			return tile;

		// Fallback tile: a filled square with a disc inset by one pixel and a circle outline
		// around it.
		tile = Image.createImage(wSize, hSize);
		Graphics g = tile.getGraphics();
		g.setColor(255);
		g.fillRect(0, 0, wSize, hSize);

		int border = 16777215;
		int fill = 0;

		switch (tileType) {
		case 1:
			fill = 11141290;
			break;
		case 2:
			fill = 16711731;
			break;
		case 3:
			fill = 48127;
			break;
		case 4:
			fill = 60928;
			break;
		case 5:
			fill = 16763904;
			break;
		case 6:
			fill = 16724991;
			break;
		case 7:
			fill = 0;
			break;
		}

		g.setColor(fill);
		g.fillArc(1, 1, wSize - 2, hSize - 2, 0, 360);
		g.setColor(border);
		g.drawArc(0, 0, wSize - 1, hSize - 1, 0, 360);

		return tile;
	}

	private Image loadImage(byte imgType) throws IOException {

		Image image = null;
		String suffix = sizeSuffix();
		// Only the card back depends on the size letter; an unlisted id returns null.
		switch (imgType) {
		case 124: // background
			image = Image.createImage("/purple.png");
			break;
		case 127: // card back
			image = Image.createImage("/" + suffix + "cb.png");
			break;
		case 125: // message icon
			image = Image.createImage("/MSG.png");
			break;
		case 126: // warning icon
			image = Image.createImage("/WARN.png");
			break;
		}
		
		return image;
	}

	private String sizeSuffix() {
		switch (tileSize) {
		
		case 10:
			return "m";
		case 17:
			return "l";
		case 6: 
			return "s";
		}
		return "";
	}

	public Object getCell(int cellState, int maxMoves) {

		// For example 0x23 gives type 3 and tiles[2]; types 1 to 7 map to tiles, 14 to a random
		// tile, anything else to null.
		byte type = (byte) (cellState & 0xf);
		switch (type) {
		case 1:
			return tiles[0];
		case 2:
			return tiles[1];
		case 3:
			return tiles[2];
		case 4:
			return tiles[3];
		case 5:
			return tiles[4];
		case 6:
			return tiles[5];
		case 7:
			return tiles[6];
		case 14:
			return randomTile();
		}

		return null;
	}

	private Image randomTile() {
		// The remainder lies in -6..6, so its absolute value indexes 0..6.
		return tiles[Math.abs(random.nextInt() % 7)];
	}

	public Image getImage(int imageId) {

		switch (imageId) {
		case 124:
			return background;
		case 125:
			return messageIcon;
		case 126:
			return warningIcon;

		case 127:
			return cardBack;
		}

		return null;
	}

	public void release() {

		tiles = null;
		background = null;
		cardBack = null;
		messageIcon = null;
		warningIcon = null;

	}
}
