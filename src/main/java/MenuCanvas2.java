/*
 * Full-screen canvas that draws its own title, a centred image and a numbered pop-up menu of
 * MenuCommands instead of the system command UI. loadDescriptor fills the commands and image, and
 * addCommand keeps the commands sorted by priority. keyPressed and paint share menuOpen and
 * selectedIndex. Keys open and close the menu, move the selection or pick an item, and picking
 * calls the stored listener and then closes the menu.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas2 extends Canvas implements Screen {
    /**
     * Kept so executeCommand can call the listener directly.
     */
    private CommandListener commandListener;
    private Vector commands = new Vector();
    private String title;
    /**
     * Switches paint between the item list and the Menu tab, and gates executeCommand.
     */
    private boolean menuOpen;
    private int selectedIndex;

    private Image titleImage;

    public MenuCanvas2(AdController adController) {
        super.setFullScreenMode(true);
    }

    public final void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.commandListener = listener;
    }

    public final void setTitle(String title) {
        this.title = title;
        // paint draws the stored title, while the Displayable title is set to null.
        super.setTitle(null);
    }

    /**
     * Only MenuCommands are kept, and none are passed to the superclass. Each goes before the
     * first command with a higher priority, so equal priorities keep arrival order: adding 2 to 1,
     * 3 gives 1, 2, 3.
     */
    public final void addCommand(Command command) {
        if (command instanceof MenuCommand) {
            MenuCommand newCmd = (MenuCommand) command;

            for (int i = 0; i < this.commands.size(); ++i) {
                MenuCommand cmd = (MenuCommand) this.commands.elementAt(i);
                if (cmd.getPriority() > newCmd.getPriority()) {
                    this.commands.insertElementAt(newCmd, i);
                    return;
                }
            }

            this.commands.addElement(newCmd);
        }
    }

    private void executeCommand(int index) {
        // Closes the menu and repaints only after a command actually ran.
        if (this.menuOpen && this.commandListener != null && index >= 0 && index < this.commands.size()) {
            Command cmd = (MenuCommand) this.commands.elementAt(index);
            this.commandListener.commandAction(cmd, this);
            this.menuOpen = false;
            super.repaint();
        }
    }

    public final void onShown() {
    }

    public final void onHidden() {
    }

    public final void loadDescriptor(Hashtable descriptor, String contentType, long contentLength, InputStream stream) {
        // Only image content is used. Commands come from Text0/Uri0 up to Text9/Uri9 and stop at
        // the first index missing either.
        if (contentType.startsWith("image")) {
            for (int i = 0; i < 10; ++i) {
                String txt = (String) descriptor.get("Text" + i);
                String uri = (String) descriptor.get("Uri" + i);
                if (txt == null || uri == null) {
                    break;
                }

                int t = AdController.parseInt((String) descriptor.get("Type" + i), -1);
                // A Type outside 1..8 becomes 8.
                if (t <= 0 || t > 8) {
                    t = 8;
                }

                // t becomes the command type and Priority, defaulting to 0, the priority. The
                // descriptor's Target lands in the command's extra string.
                this.addCommand(new MenuCommand(null, t, AdController.parseInt((String) descriptor.get("Priority" + i), 0), uri, (String) descriptor.get("Target" + i), txt));
            }

            this.setTitle((String) descriptor.get("Title"));
            try {
                // An unreadable image is ignored, and titleImage keeps its previous value.
                this.titleImage = Image.createImage(stream);
            } catch (Exception ignored) {
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        // While open, keys 1 to 9 pick that item directly, so KEY_NUM1 gives index 0.
        if (this.menuOpen && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            int idx = keyCode - Canvas.KEY_NUM1;
            if (idx >= 0 && idx < this.commands.size()) {
                this.executeCommand(idx);
                return;
            }
        }

        // Game actions are checked before digits, so a digit the device maps to an action acts as
        // that action if it picked no item.
        switch (super.getGameAction(keyCode)) {
            case Canvas.UP:
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }

                super.repaint();
                return;
            case Canvas.LEFT:
            case Canvas.RIGHT:
                return;
            case Canvas.DOWN:
                this.selectedIndex++;
                // With no commands this clamps to -1, which executeCommand rejects.
                if (this.selectedIndex >= this.commands.size()) {
                    this.selectedIndex = this.commands.size() - 1;
                }

                super.repaint();
                return;
            case Canvas.FIRE:
                this.executeCommand(this.selectedIndex);
                return;
        }

        // Other digits are swallowed; any remaining key toggles the menu.
        switch (keyCode) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                return;
            default:
                this.menuOpen = !this.menuOpen;
                super.repaint();
        }
    }

    protected final void paint(Graphics g) {
        int width = super.getWidth();
        int height = super.getHeight();
        int itemHeight;
        Font font = g.getFont();
        // Rows are the font height plus 3 pixels above and below the text.
        itemHeight = font.getHeight() + 6;
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (this.titleImage != null) {
            g.drawImage(this.titleImage, (width - this.titleImage.getWidth()) / 2, (height - this.titleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }

        if (this.title != null) {
            g.setColor(3355443);
            g.fillRect(0, 0, width, itemHeight);
            int titleX = (width - font.stringWidth(this.title)) / 2;
            g.setColor(16777215);
            g.drawString(this.title, titleX, 3, Graphics.TOP | Graphics.LEFT);
        }

        if (this.menuOpen) {
            MenuCommand cmd;
            String text;
            int y;
            int maxWidth;
            maxWidth = 0;

            itemHeight = font.getHeight() + 6;

            for (int i = 0; i < this.commands.size(); ++i) {
                cmd = (MenuCommand) this.commands.elementAt(i);
                // The widest numbered label sets one width for all rows, plus 5 pixels each side.
                int w = font.stringWidth((i + 1) + ".  " + cmd.getLabel());
                if (w > maxWidth) {
                    maxWidth = w;
                }
            }

            // Items stack up from the bottom edge: height 320, three items and rows of 20 put the
            // first at 260.
            y = height - this.commands.size() * itemHeight;

            for (int i = 0; i < this.commands.size(); ++i) {
                cmd = (MenuCommand) this.commands.elementAt(i);
                text = (i + 1) + ".  " + cmd.getLabel();

                if (this.selectedIndex == i) {
                    g.setColor(14540253);
                } else {
                    g.setColor(16777215);
                }

                g.fillRect(0, y, maxWidth + 10, itemHeight);

                if (this.selectedIndex == i) {
                    g.setColor(16711680);
                } else {
                    g.setColor(8947848);
                }

                g.drawRect(0, y, maxWidth + 10, itemHeight - 1);

                if (this.selectedIndex == i) {
                    g.setColor(-16777216);
                } else {
                    g.setColor(0);
                }

                g.drawString(text, 5, y + 3, Graphics.TOP | Graphics.LEFT);
                y += itemHeight;
            }

        } else {
            g.setColor(0);
            // When closed, only a Menu tab with a slanted edge fills the bottom row.
            g.fillRect(0, height - itemHeight, width, itemHeight);
            String text = "Menu";
            int w = font.stringWidth(text);
            g.setColor(3355443);
            g.fillRect(0, height - itemHeight, w + 10, itemHeight);
            g.fillTriangle(w + 10, height - itemHeight, w + 10, height, w + 30, height);
            g.setColor(16777215);
            g.drawString(text, 5, height - itemHeight + 3, Graphics.TOP | Graphics.LEFT);
        }
    }
}
