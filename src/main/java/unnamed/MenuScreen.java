/*
 * Builds the main menu as an implicit List plus sub-screens (help, about, options, sound and a
 * confirm dialog), all reporting to this object's commandAction. That method dispatches on which
 * screen sent the command, switches screens through MainMIDlet.setScreen, and drives GameScreen
 * with requestState, redrawMatch and selectOpponent. Entries are recognised by comparing labels
 * with Strings.texts rather than by index, because the first two entries exist only when the menu
 * is opened during a game. Setting changes go through the GameScreen's settings object.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import main.MainMIDlet;

public class MenuScreen extends List implements CommandListener {

    private MainMIDlet mainMidlet;
    private GameScreen game;
    private Form helpForm;
    private Form aboutForm;
    private List optionsList;
    private List soundList;
    private List opponentList;
    private List musicList;
    private Form confirmForm;
    private int unused;
    /**
     * Set when opened from a running game; decides whether the texts[22] entry asks for
     * confirmation first.
     */
    private boolean fromGame;
    /**
     * Records which entry opened confirmForm, so its OK command knows whether to call
     * requestState(0) or showGame.
     */
    private boolean confirmQuit;
    
    private static String emptyText = "";
    
    /** Create a new menu.
     * @param instance The parent midlet
     * @param mainCanvas The game canvas
     * @param fromGame Whether a game is in progress
     **/
    public MenuScreen(MainMIDlet instance, GameScreen mainCanvas, boolean fromGame)
    {
        super(Strings.texts[19], List.IMPLICIT);
        // Both in-game entries are added only with fromGame and come first, so every later entry's
        // index shifts by two.
        if (fromGame) {
            this.append(Strings.texts[20], null);
        }
        if (fromGame) {
            this.append(Strings.texts[21], null);
        }
        this.append(Strings.texts[22], null);
        this.append(Strings.texts[23], null);
        this.append(Strings.texts[24], null);
        this.append(Strings.texts[25], null);
        this.append(Strings.texts[26], null);
        
        this.mainMidlet = instance;
        this.game = mainCanvas;
        this.fromGame = fromGame;
        
        this.unused = mainCanvas.settings.getLevel() + 1;
        
        styleScreen(this);
        addBackCommand(this);
        
        this.setCommandListener(this);
        
        helpForm = new Form(Strings.texts[24]);
        helpForm.append(new StringItem("", Strings.texts[27]));
        styleScreen(helpForm);
        addBackCommand(helpForm);
        this.helpForm.setCommandListener(this);
        
        aboutForm = new Form(Strings.texts[25]);
        aboutForm.append(new StringItem(Strings.texts[19] + " ", "v1.1.3 (c)2003 Example Games"));
        styleScreen(aboutForm);
        addBackCommand(aboutForm);
        this.aboutForm.setCommandListener(this);
        
        // One entry, index 0, which commandAction maps to the sound list.
        optionsList = new List(Strings.texts[23], List.IMPLICIT, new String[] { Strings.texts[29] }, new Image[1]);
        styleScreen(optionsList);
        addBackCommand(optionsList);
        this.optionsList.setCommandListener(this);
        
        // Entry 0 means on and entry 1 off, matching the indices read and set in commandAction.
        soundList = new List(Strings.texts[29], List.IMPLICIT, new String[] { Strings.texts[30], Strings.texts[31] }, new Image[2]);
        styleScreen(soundList);
        addBackCommand(soundList);
        this.soundList.setCommandListener(this);
        
        confirmForm = new Form(Strings.texts[32]);
        confirmForm.append(new StringItem("", Strings.texts[33]));
        // The OK and BACK labels, texts[34] and texts[35], are matched by label in commandAction.
        confirmForm.addCommand(new Command(Strings.texts[34], Command.OK, 1));
        confirmForm.addCommand(new Command(Strings.texts[35], Command.BACK, 1));
        confirmForm.setCommandListener(this);
    }
    
    /** Handle an action (key press, menu selection).
     * @param command The command that has been activated
     * @param displayable The screen the command came from.
     **/
    public void commandAction(Command command, Displayable displayable)
    {
        if (displayable == this) {
            // The back command carries texts[36]; on the main list it returns to the game like the
            // texts[20] entry.
            if (command.getLabel().equals(Strings.texts[36])) {
                continueGame();
            }
            else {
                // Any other command on the implicit list acts on the highlighted entry.
                String selectedItem = this.getString(this.getSelectedIndex());
                
                if (Strings.texts[20].equals(selectedItem)) {
                    continueGame();
                }
                else if (Strings.texts[22].equals(selectedItem)) {
                    // During a game this entry goes through confirmForm with confirmQuit false;
                    // otherwise showGame runs at once.
                    if (this.fromGame) {
                        confirmQuit = false;
                        this.mainMidlet.setScreen(confirmForm);
                    }
                    else {
                        this.showGame();
                    }
                }
                else {
                    // Also confirmed first, but with confirmQuit true.
                    if (Strings.texts[21].equals(selectedItem)) {
                        confirmQuit = true;
                        this.mainMidlet.setScreen(confirmForm);
                    }
                    else {
                        if (Strings.texts[23].equals(selectedItem)) {
                            this.mainMidlet.setScreen(this.optionsList);
                        }
                        else if (Strings.texts[24].equals(selectedItem)) {
                            this.mainMidlet.setScreen(this.helpForm);
                        }
                        else if (Strings.texts[25].equals(selectedItem)) {
                            this.mainMidlet.setScreen(this.aboutForm);
                        }
                        else if (Strings.texts[26].equals(selectedItem)) {
                            this.mainMidlet.quit();
                        }
                    }
                }
            }
        }
        else if (displayable == helpForm) {
            this.mainMidlet.setScreen(this);
        }
        else if (displayable == aboutForm) {
            this.mainMidlet.setScreen(this);
        }
        else if (displayable == confirmForm) {
            if (Strings.texts[34].equals(command.getLabel())) {
                // confirmQuit true calls requestState(0), then redraws and shows the match; false
                // calls requestState(5) through showGame.
                if (confirmQuit) {
                    this.game.requestState(0);
                    continueGame();
                }
                else {
                    showGame();
                }
            }
            else if (Strings.texts[35].equals(command.getLabel())) {
                this.mainMidlet.setScreen(this);
            }
        }
        else if (displayable == optionsList) {
            if (Strings.texts[36].equals(command.getLabel())) {
                this.mainMidlet.setScreen(this);
            }
            else {
                switch (optionsList.getSelectedIndex()) {
                case 0:
                    // The sound list's selection is set to the current setting before it is shown,
                    // so the highlight matches.
                    if (this.game.settings.isSound()) {
                        soundList.setSelectedIndex(0, true);
                    }
                    else {
                        soundList.setSelectedIndex(1, true);
                    }
                    this.mainMidlet.setScreen(this.soundList);
                    break;
                    
                case 1:
                    if (this.game.settings.isMusic()) {
                        musicList.setSelectedIndex(0, true);
                    }
                    else {
                        musicList.setSelectedIndex(1, true);
                    }
                    this.mainMidlet.setScreen(this.musicList);
                    break;
                }
            }
        }
        else if (displayable == musicList) {
            switch (musicList.getSelectedIndex()) {
            case 0:
                // Exceptions from the store are ignored, so the screen still returns to the
                // options list even when saving throws.
                try {
                    this.game.settings.setMusic(true);
                } catch (Exception e) {}
                break;
                
            case 1:
                try {
                    this.game.settings.setMusic(false);
                } catch (Exception e) {}
                break;
            }
            
            this.mainMidlet.setScreen(optionsList);
        }
        else if (displayable == soundList) {
            switch (soundList.getSelectedIndex()) {
            case 0:
                try {
                    this.game.settings.setSound(true);
                } catch (Exception e) {}
                break;
                
            case 1:
                try {
                    // Music is stopped before sound is switched off.
                    this.game.stopMusic();
                    this.game.settings.setSound(false);
                } catch (Exception e) {}
                break;
            }
            
            this.mainMidlet.setScreen(optionsList);
        }
        else if (displayable == opponentList) {
            // Back returns to the main menu; any other command stops the music, passes the
            // highlighted index to selectOpponent and shows the game.
            if (Strings.texts[36].equals(command.getLabel())) {
                this.mainMidlet.setScreen(this);
            }
            else {
                this.game.stopMusic();
                this.game.selectOpponent(opponentList.getSelectedIndex());
                this.mainMidlet.setScreen(this.game);
            }
        }
    }
    
    private void showGame()
    {
        // requestState(5) precedes showing the canvas; continueGame instead redraws the current
        // match without a state change.
        this.game.requestState(5);
        this.mainMidlet.setScreen(this.game);
    }
    
    private void continueGame()
    {
        this.game.redrawMatch();
        this.mainMidlet.setScreen(this.game);
    }
    
    /** Style the components of the menu screen.
     **/
    private void styleScreen(Displayable component)
    {
    }
    
    /** Add a back command to a screen.
     **/
    private void addBackCommand(Displayable component)
    {
        // Label texts[36] is what commandAction checks to recognise this command.
        component.addCommand(new Command(Strings.texts[36], Command.BACK, 1));
    }
}
