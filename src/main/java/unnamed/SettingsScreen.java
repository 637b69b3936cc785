/*
 * Builds a settings form whose controls start from the stored settings map, and writes them back
 * when the set command is chosen. Picking a connection type swaps which controls are shown: none
 * for type 0, proxy host and port for type 2, and the reconnect delay for others. The values
 * loaded at start are kept so that applying can detect a changed connection type, language or
 * avatar choice. A confirmed type change disconnects first, while a declined one reverts and keeps
 * the screen open. The screen returns to whatever was showing when open was called.
 */
package unnamed;

import shm.mobile.shMessengerPlatinum.Main;

public final class SettingsScreen extends ItemList
  implements CommandListener2, SelectionListener
{
  private final Command3 okCommand = new Command3(this, Strings.get("settingsSet"));
  private final Command3 cancelCommand = new Command3(this, Strings.get("shGUICmdCancel"));
  /**
   * Connection type as last loaded or applied; compared with the dropdown to detect a change.
   */
  private int connType;
  private int langIndex;
  private boolean avatarsEnabled;
  private DropDownBox connTypeChoice;
  private DropDownBox delayChoice;
  private DropDownBox langChoice;
  private CheckBox vibrationItem;
  private CheckBox soundItem;
  private CheckBox backlightItem;
  private CheckBox avatarsItem;
  private TextInputField proxyHostField;
  private TextInputField proxyPortField;
  private ActionItem themeItem;
  private Widget previousScreen;

  public SettingsScreen(Screen parent)
  {
    super(parent, new ItemLayout());
    setTitle(Strings.get("settingsTitle"));
    setCommandListener(this);
    addCommand(this.okCommand);
    setDefaultCommand(this.cancelCommand);
    this.vibrationItem = new CheckBox(this, Strings.get("settingsVibration"));
    this.soundItem = new CheckBox(this, Strings.get("settingsSound"));
    this.backlightItem = new CheckBox(this, Strings.get("settingsBacklight"));
    this.avatarsItem = new CheckBox(this, Strings.get("settingsImAvatars"));
    // The theme command exists only when the file API is supported, and is added only then.
    if (Main.fileApiSupported)
      this.themeItem = new ShowScreenCommand(this, this, Strings.get("settingsSetTheme"));
    // Delay entries map by index to 0, 5000, 10000, 20000 and 30000 ms; the dropdown is added to
    // the form only through updateProxyFields.
    this.delayChoice = new DropDownBox(this, Strings.get("settingsHTTPReconnect"));
    this.delayChoice.addItem(Strings.format("settingsNSeconds", new String[] { "0" }));
    this.delayChoice.addItem(Strings.format("settingsNSeconds", new String[] { "5" }));
    this.delayChoice.addItem(Strings.format("settingsNSeconds", new String[] { "10" }));
    this.delayChoice.addItem(Strings.format("settingsNSeconds", new String[] { "20" }));
    this.delayChoice.addItem(Strings.format("settingsNSeconds", new String[] { "30" }));
    this.connTypeChoice = new DropDownBox(this, Strings.get("settingsConnType"));
    this.connTypeChoice.addItem(Strings.get("settingsConnDirect"));
    this.connTypeChoice.addItem(Strings.get("settingsConnHTTP"));
    this.connTypeChoice.addItem(Strings.get("settingsConnHTTPS"));
    this.connTypeChoice.setListener(this);
    this.proxyHostField = new TextInputField(this, Strings.get("settingsProxyHost"));
    this.proxyPortField = new TextInputField(this, Strings.get("settingsProxyPort"));
    this.langChoice = new DropDownBox(this, Strings.get("settingsLanguage"));
    this.langChoice.addItem(Strings.get("settingsLangEN"));
    this.langChoice.addItem(Strings.get("settingsLangRO"));
    addItem(this.langChoice);
    addItem(this.soundItem);
    addItem(this.vibrationItem);
    addItem(this.backlightItem);
    addItem(this.avatarsItem);
    if (Main.fileApiSupported)
      addItem(this.themeItem);
    addItem(this.connTypeChoice);
    // avatars default to on only for wide screens
    if (Main.settings.get("imAvatars") == null)
      Main.settings.put("imAvatars", Screen.getInstance().getWidth() > 175 ? "true" : "false");
    this.vibrationItem.setChecked(Main.settings.get("vibration").equals("true"));
    this.soundItem.setChecked(Main.settings.get("sound").equals("true"));
    this.backlightItem.setChecked(Main.settings.get("backlight").equals("true"));
    this.avatarsItem.setChecked(Main.settings.get("imAvatars").equals("true"));
    // Applying the stored type also shows the matching fields; with no stored type, neither proxy
    // fields nor the delay are added.
    if (Main.settings.get("connType") != null)
    {
      int i = Integer.parseInt(Main.settings.get("connType").toString());
      this.connTypeChoice.setSelectedIndex(i);
      this.updateProxyFields(i);
    }
    // A stored delay other than the five listed, or none at all, selects index 2, which is 10
    // seconds.
    if (Main.settings.get("httpDelay") != null)
    {
      switch (Integer.parseInt((String)Main.settings.get("httpDelay")))
      {
      case 0:
	this.delayChoice.setSelectedIndex(0);
	break;
      case 5000:
	this.delayChoice.setSelectedIndex(1);
	break;
      case 10000:
	this.delayChoice.setSelectedIndex(2);
	break;
      case 20000:
	this.delayChoice.setSelectedIndex(3);
	break;
      case 30000:
	this.delayChoice.setSelectedIndex(4);
	break;
      default:
	this.delayChoice.setSelectedIndex(2);
      }
    } else {
      this.delayChoice.setSelectedIndex(2);
    }
    String str;
    // The language is stored as a digit, and its first character gives the index, so "1" selects
    // the second language.
    if ((str = (String)Main.settings.get("lang")) != null)
      this.langChoice.setSelectedIndex(str.charAt(0) - '0');
    if (Main.settings.containsKey("proxyHost"))
      this.proxyHostField.setText(Main.settings.get("proxyHost").toString());
    if (Main.settings.containsKey("proxyPort"))
      this.proxyPortField.setText(Main.settings.get("proxyPort").toString());
    // Values as loaded, compared in applySettings to find what changed.
    this.connType = this.connTypeChoice.getSelectedIndex();
    this.langIndex = this.langChoice.getSelectedIndex();
    this.avatarsEnabled = this.avatarsItem.isChecked();
  }

  /**
   * Returns false only when the user declines the disconnect needed for a new connection type, so
   * the screen stays open with the old type restored. Boolean settings are stored as "true" or
   * "false".
   */
  private boolean applySettings()
  {
    Main.settings.put("vibration", new StringBuffer().append(this.vibrationItem.isChecked()).toString());
    Main.settings.put("sound", new StringBuffer().append(this.soundItem.isChecked()).toString());
    Main.settings.put("backlight", new StringBuffer().append(this.backlightItem.isChecked()).toString());
    Main.settings.put("imAvatars", new StringBuffer().append(this.avatarsItem.isChecked()).toString());
    // Index 0 and any unlisted index leave the delay at 0 ms.
    int i = 0;
    switch (this.delayChoice.getSelectedIndex())
    {
    case 1:
      i = 5000;
      break;
    case 2:
      i = 10000;
      break;
    case 3:
      i = 20000;
      break;
    case 4:
      i = 30000;
    }
    int j;
    // An answer of 0 confirms, and the session is disconnected before the new type is applied.
    if ((Main.isConnected()) && (this.connTypeChoice.getSelectedIndex() != this.connType))
    {
      if ((j = MainController.ask(Strings.get("settingsMsgConnTypeConfirm"))) == 0)
      {
	Main.disconnect();
      }
      else
      {
	this.connTypeChoice.setSelectedIndex(this.connType);
	updateProxyFields(this.connType);
	return false;
      }
    }
    // A changed language downloads its pack. On success the new index is stored and the user is
    // told it applies later; on failure the dropdown returns to the old language.
    if (this.langIndex != this.langChoice.getSelectedIndex())
    {
      Screen.showMessage(Strings.get("settingsMsgGetLang"));
      j = this.langChoice.getSelectedIndex();
      try
      {
	Main.downloadLanguagePack(j);
	this.langIndex = this.langChoice.getSelectedIndex();
	Main.settings.put("lang", new StringBuffer().append(this.langIndex).toString());
        Screen.hideMessage();
	MainController.showInfo(Strings.get("settingsMsgApplyLang"));
      }
      catch (Exception e)
      {
        this.langChoice.setSelectedIndex(this.langIndex);
        Screen.hideMessage();
        MainController.showError(Strings.get("settingsErrLang"));
      }
      this.langIndex = this.langChoice.getSelectedIndex();
    }
    // The connection type and delay are applied on every confirm, changed or not.
    this.connType = this.connTypeChoice.getSelectedIndex();
    Main.instance.applyConnectionSettings(this.connType, i);
    Main.settings.put("proxyHost", new StringBuffer().append(this.proxyHostField.getText()).toString());
    Main.settings.put("proxyPort", new StringBuffer().append(this.proxyPortField.getText()).toString());
    // The avatar change is pushed only to a live session, and the new value becomes the baseline
    // for the next comparison.
    if ((Main.isConnected()) && (this.avatarsItem.isChecked() != this.avatarsEnabled))
      MainController.setAvatarsVisible(this.avatarsItem.isChecked());
    this.avatarsEnabled = this.avatarsItem.isChecked();
    return true;
  }

  /**
   * Cancel leaves without saving; the set command leaves only once applySettings succeeds.
   */
  public final void onCommand(Command3 command)
  {
    if (command.equals(this.cancelCommand))
      Widget.canvas.show(this.previousScreen);
    else if ((command.equals(this.okCommand)) && 
      (applySettings()))
      Widget.canvas.show(this.previousScreen);
  }

  // 0 = direct, 2 = HTTPS with proxy, otherwise HTTP with reconnect delay
  private void updateProxyFields(int type)
  {
    // Each branch checks isAdded before adding or removing, so calling it again with the same type
    // changes nothing.
    if (type == 0)
    {
      if (this.proxyPortField.isAdded())
	removeItem(this.proxyPortField);
      if (this.proxyHostField.isAdded())
	removeItem(this.proxyHostField);
      if (this.delayChoice.isAdded())
	removeItem(this.delayChoice);
    }
    else if (type == 2)
    {
      if (this.delayChoice.isAdded())
	removeItem(this.delayChoice);
      if (!this.proxyHostField.isAdded())
	addItem(this.proxyHostField);
      if (!this.proxyPortField.isAdded())
	addItem(this.proxyPortField);
    }
    else
    {
      if (this.proxyPortField.isAdded())
	removeItem(this.proxyPortField);
      if (this.proxyHostField.isAdded())
	removeItem(this.proxyHostField);
      if (!this.delayChoice.isAdded())
	addItem(this.delayChoice);
    }
  }

  /**
   * The screen showing at this moment becomes the one both commands return to.
   */
  public final void open()
  {
    this.previousScreen = canvas.getCurrentScreen();
    canvas.show(this);
  }

  /**
   * Only the connection type dropdown registers this screen as its listener, so index is a
   * connection type.
   */
  public final void onSelected(int index)
  {
    updateProxyFields(index);
  }
}
