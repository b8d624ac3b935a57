import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This class draws the menu.  This is the MenuCanvas.
 */
public final class MenuCanvas
extends Canvas
{
	private final MenuCommand[] items;
	private final Image logoImage;
	private final Font titleFont;
	private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final int fontHeight;
	private final int backgroundColor;
	private final int fontColor;
	private final int selectFontColor;
	private final int selectBackgroundColor;
	private final int selectBorderColor;
	private final int titleBorderColor;
	private final int titleBackgroundColor;
	private final int titleFontColor;
	private final boolean showUser;
	private final boolean centerLogo;
	private int selectedIndex;
	private int scrollOffset;

	/**
	 * Image object used to store the icon strip.
	 */
	private Image iconImage;
	/**
	 * Size of one icon.  Each icon is drawn as a square with the height of the icon strip.
	 */
	private int iconSize;
	private Image titleBarImage;
	private Image menuImage;
	private final int itemHeight;

	private final AdController host;

	/**
	 * Loads the image if it can be found in the JAR.
	 * @param resourcePath Path to the image in the JAR.
	 * @return the Image object or null if it can't be found.
	 */
	private static Image loadImage(String resourcePath)
	{
		try
		{
			return Image.createImage(resourcePath);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Creates a new instance of MenuCanvas.
	 * 
	 * @param host The controller that owns this menu.
	 * @param items The menu items for this menu.
	 */
	public MenuCanvas(AdController host, MenuCommand[] items)
	{
		this.setTitle(AdTexts.gameMenuText);
		this.setFullScreenMode(true);
		MIDlet midlet = host.getMidlet();

		this.host = host;
		this.items = items;

		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fontHeight = titleFont.getHeight();

		titleBackgroundColor = AdController.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 0x282828);
		titleBorderColor = AdController.parseInt(midlet.getAppProperty("MenuTitleBorderColor"), 0x3B3B3B);
		titleFontColor = AdController.parseInt(midlet.getAppProperty("MenuTitleFontColor"), 0xFF9905);

		backgroundColor = AdController.parseInt(midlet.getAppProperty("MenuBackgroundColor"), 0x000000);
		fontColor = AdController.parseInt(midlet.getAppProperty("MenuFontColor"), 0x499BD5);
		selectFontColor = AdController.parseInt(midlet.getAppProperty("MenuSelectFontColor"), 0x499BD5);
		selectBackgroundColor = AdController.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"), 0x0E283A);
		selectBorderColor = AdController.parseInt(midlet.getAppProperty("MenuSelectBorderColor"), 0x323232);
		showUser = AdController.parseBoolean(midlet.getAppProperty("MenuShowUser"), true);
		centerLogo = AdController.parseBoolean(midlet.getAppProperty("MenuCenterLogo"), true);

		logoImage = loadImage("/hovr/hovr.png");

		iconImage = loadImage("/hovr/icon.png");
		if (iconImage != null)
		{
			iconSize = iconImage.getHeight();
		}

		// Each row is the taller of the text and the icon plus 2 pixels above and below. With a 20
		// px font and a 16 px icon strip the row is 24 px. With no icon strip, iconSize stays 0
		// and only the font height counts.
		itemHeight = 2 + (fontHeight > iconSize ? fontHeight : iconSize) + 2;
	}

	/**
	 * Draws the icon at the given index of the icon strip.
	 * @param g Graphics to draw on.
	 * @param iconIndex Index of the icon in the icon strip.
	 * @param x x-coordinate of the draw position
	 * @param y y-coordinate of the draw position
	 */
	private void drawIcon(Graphics g, int iconIndex, int x, int y)
	{
		if (iconImage != null)
		{
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();

			g.setClip(x, y, iconSize, iconSize);
			// The strip is a row of square icons, so shifting it left by iconIndex * iconSize
			// lines that cell up with the clip. For index 2 and 16 px icons the strip is drawn at
			// x - 32.
			g.drawImage(iconImage, x - iconIndex * iconSize, y, Graphics.LEFT | Graphics.TOP);

			// Restores the caller's clip so that later drawing is not confined to the icon square.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	/**
	 * Builds a menu image.  This generates an image that does not have the highlighted option in it.
	 */
	private Image buildMenuImage()
	{
		int width = getWidth();
		// The unselected menu is cached and rebuilt only when the canvas width changes. The
		// highlighted row is painted over it on each paint.
		if (menuImage == null || menuImage.getWidth() != width)
		{
			menuImage = Image.createImage(width, itemHeight * items.length);
			Graphics g = menuImage.getGraphics();
			g.setFont(titleFont);
			for (int i = 0; i < items.length; i++)
			{
				// Uses top 0 because this draws in the cached image's own coordinates, not the
				// screen's.
				drawMenuItem(items[i], g, width, i, 0, backgroundColor, backgroundColor, fontColor);
			}
		}
		return menuImage;
	}

	/**
	 * Draws a menu item.
	 * @param item The menu item to draw.
	 * @param g The Graphics to draw on.
	 * @param width Width of the menu
	 * @param index Menu index of this item
	 * @param top y-coordinate of the top of the menu
	 * @param backgroundColor Color of the background
	 * @param borderColor Color of the borders
	 * @param fontColor Color of the text.
	 */
	private void drawMenuItem(MenuCommand item, Graphics g, int width, int index, int top, int backgroundColor, int borderColor, int fontColor)
	{
		int y = top + itemHeight * index;
		g.setColor(backgroundColor);
		g.fillRect(0, y, width, itemHeight);

		g.setColor(borderColor);
		g.drawRect(0, y, width, itemHeight);

		String uri = item.getUri();
		int iconIndex;
		// Maps known command URIs to cells of the icon strip, and any other URI to cell 3. Cell 0
		// is used by the title bar.
		if ("cmd:start".equals(uri))
		{
			iconIndex = 1;
		}
		else if ("cmd:login".equals(uri))
		{
			iconIndex = 2;
		}
		else if ("cmd:exit".equals(uri))
		{
			iconIndex = 6;
		}
		else if ("cmd:help".equals(uri))
		{
			iconIndex = 4;
		}
		else if ("cmd:community".equals(uri))
		{
			iconIndex = 5;
		}
		else
		{
			iconIndex = 3;
		}

		drawIcon(g, iconIndex, 5, y + (itemHeight - iconSize) / 2);
		g.setColor(fontColor);
		g.drawString(item.getLabel(), 10 + iconSize, y + (itemHeight - titleFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws and returns the title image.
	 * @return The title image.  This will be null if there's no title set up for the canvas.
	 */
	private Image buildTitleImage()
	{
		// The constructor always sets a title, so the null return is only reached if the title is
		// cleared later.
		if (getTitle() == null)
		{
			return null;
		}

		int width = getWidth();
		if (titleBarImage == null || titleBarImage.getWidth() != width)
		{
			// The title bar is the taller of the icon and the title font plus 3 pixels above and
			// below.
			int titleBarHeight = 3 + (iconSize > titleFont.getHeight() ? iconSize : titleFont.getHeight()) + 3;
			titleBarImage = Image.createImage(width, titleBarHeight);
			Graphics g = titleBarImage.getGraphics();

			g.setColor(titleBackgroundColor);
			g.fillRect(0, 0, width, titleBarHeight);

			g.setColor(titleBorderColor);
			g.drawLine(0, titleBarHeight - 1, width, titleBarHeight - 1);

			drawIcon(g, 0, 4, 3);

			g.setFont(titleFont);
			g.setColor(titleFontColor);
			g.drawString(getTitle(), 4 + iconSize + 4, (titleBarHeight - titleFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}

		return titleBarImage;
	}


	/**
	 * Draws the canvas.
	 */
	protected final void paint(Graphics g)
	{
		int width = getWidth();
		Image titleBar = null;
		int y = 0;

		g.setColor(backgroundColor);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());


		if ((titleBar = buildTitleImage()) != null)
		{
			g.drawImage(titleBar, 0, 0, Graphics.TOP | Graphics.LEFT);
			y += titleBar.getHeight();
			// Clips below the title bar so that scrolled content never paints over it.
			g.setClip(0, titleBar.getHeight(), width, this.getHeight() - titleBar.getHeight());
		}

		// Shift the rest of the painting by scrollOffset, so content drawn
		// at y is painted at (y+scrollOffset)
		g.translate(0, scrollOffset);

		if (showUser)
		{
			String[] userInfo;
			String user = null;
			// The user name counts only when the user info has exactly three entries.
			if ((userInfo = UserSession.getUserInfo()) != null
				&& userInfo.length == 3)
			{
				user = userInfo[0];
			}

			g.setColor(fontColor);
			g.setFont(smallFont);
			String s = "Unregistered";
			if (user != null)
			{
				s = "Welcome " + user;
			}
			g.drawString(s, width - smallFont.stringWidth(s) - 5, y, Graphics.TOP | Graphics.LEFT);
			y += smallFont.getHeight();
		}

		Image logo = logoImage;
		if (logo != null)
		{
			int x = centerLogo
					? ((width - logo.getWidth()) / 2)
					: 5;
			g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
			y += logo.getHeight();
		}

		Image menu;
		if ((menu = buildMenuImage()) != null)
		{
			g.drawImage(menu, 0, y, Graphics.TOP | Graphics.LEFT);

			g.setFont(titleFont);
			// Redraws the selected row with the highlight colours at the same y the cached image
			// used, covering its unselected version.
			drawMenuItem(items[selectedIndex], g, width, selectedIndex, y, selectBackgroundColor, selectBorderColor, selectFontColor);
			y += menu.getHeight();
		}
	}

	protected final void keyPressed(int keyCode)
	{
		int action = this.getGameAction(keyCode);
		switch (action)
		{
			case UP:
			case LEFT:
				this.selectPrevious();
				break;
			case DOWN:
			case RIGHT:
				this.selectNext();
				break;
			case FIRE:
				this.activateSelected();
				break;
			default:
				// Number keys 2, 5 and 8 act as up, select and down on devices where the key maps
				// to no game action.
				switch (keyCode)
				{
					case KEY_NUM2:
						this.selectPrevious();
						break;
					case KEY_NUM5:
						this.activateSelected();
						break;
					case KEY_NUM8:
						this.selectNext();
						break;
					default:
						break;
				}
		}
	}

	private final void activateSelected()
	{
		MenuCommand command = items[selectedIndex];
		if (items != null)
		{
			host.commandSelected(command);
		}
	}

	private final void selectNext()
	{
		if (selectedIndex + 1 < items.length)
		{
			// If the next row is off screen, this press only scrolls by one row without moving the
			// selection. A later press then selects the row once it is visible. scrollOffset is
			// always 0 or negative.
			if (isItemVisible(selectedIndex+1))
			{
				selectedIndex++;
			}
			else
			{
				scrollOffset -= itemHeight;
			}
			this.repaint();
		}
	}

	private final void selectPrevious()
	{
		if (selectedIndex - 1 >= 0)
		{
			if (isItemVisible(selectedIndex-1))
			{
				selectedIndex--;
			}
			else
			{
				scrollOffset += itemHeight;
				if (scrollOffset > 0)
					scrollOffset = 0;
			}
		}
		else
		{
			// On the first item the view still scrolls back toward the top, clamped at 0, so that
			// the header and logo come back into view.
			scrollOffset += itemHeight;
			if (scrollOffset > 0)
				scrollOffset = 0;
		}
		this.repaint();
	}

	private boolean isItemVisible(int index)
	{
		int y = this.scrollOffset;
		// Adds up the same layout as paint: the scroll offset, the user line, the title bar, the
		// logo and the rows above this one.
		if (showUser)
		{
			y += smallFont.getHeight();
		}

		Image titleBar;
		if ((titleBar = this.buildTitleImage()) != null)
		{
			y += titleBar.getHeight();
		}

		if (this.logoImage != null)
		{
			y += this.logoImage.getHeight();
		}

		y += index * itemHeight;

		/* Just make sure the menu item is not drawn too high up or too low down
		   to be seen when drawn.  This is merely an approximation. */
		if (y < itemHeight
				|| y + 2 * itemHeight > this.getHeight())
		{
			return false;
		}
		return true;
	}

	/**
	 * Reapplies full-screen mode each time the canvas is shown, because the setting from the
	 * constructor may not hold after another screen was current.
	 */
	protected final void showNotify()
	{
		this.setFullScreenMode(true);
	}

}
