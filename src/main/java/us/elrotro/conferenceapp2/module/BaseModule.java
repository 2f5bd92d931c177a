/*
 * Holds the common state and contract for app modules: a tag, an id, a map of action parameters
 * and a list of enabled features. Subclasses supply preparation, launch and feature handling. A
 * caller may register a ModuleListener, and subclasses call runListener() to report that an action
 * finished. The string constants name keys such as the module id and features, which
 * BaseNormalFragment reads back from its arguments bundle.
 */
package us.elrotro.conferenceapp2.module;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base class for each module. Extend this to module
 *
 */
public abstract class BaseModule {

   public static final int ACTION_MODE_DEFAULT = 0;

   public static final String MODULE_TYPE = "moduleType";
   public static final String MODULE_ID = "moduleId";
   public static final String MENU_TYPE = "menuType";
   public static final String ACTION_TYPE = "actionType";
   public static final String FEATURES = "features";

   protected String tag;
   protected String id;
   protected boolean defaultModule;
   protected ArrayList<Integer> features;
   /**
    * Supplied by the constructor and read by getActionMode(). If it is null, getActionMode() and
    * hasAction() throw NullPointerException.
    */
   protected Map<String, String> actionParams;
   protected boolean launched;
   protected ModuleListener mlistener;
   protected boolean hasAction;
   protected boolean includedInMenu;

   private static final String LOG_TAG = BaseModule.class.getName();

   public BaseModule(String tag,
   String id,
   Map<String, String> actionParams) {
      this.tag = tag;
      this.id = id;
      this.actionParams = actionParams;

      // Starts empty. getFeatures() returns this same list, so changes made through the returned
      // list are seen by the module.
      features = new ArrayList<>();

   }

   /**
    * A module may be used without a listener. runListener() then does nothing.
    */
   public void prepareModule(ModuleListener moduleListener) {
      mlistener = moduleListener;
   }

   /**
    * Subclasses call this when an action completes. It does nothing until
    * prepareModule(ModuleListener) has stored a non-null listener.
    */
   protected void runListener() {
      if (mlistener != null) {
         mlistener.onModuleActionFinished();
      }
   }

   protected abstract void prepareModule();

   protected abstract void prepareModule(String moduleId);

   public abstract boolean launch() throws ModuleNotPreparedException;

   public abstract boolean setFeature(int feature);

   public boolean isLaunched() {
      return launched;
   }

   public void setLaunched(boolean launched) {
      this.launched = launched;
   }

   public boolean isDefaultModule() {
      return defaultModule;
   }

   public void setDefaultModule(boolean defaultModule) {
      this.defaultModule = defaultModule;
   }

   public boolean isIncludedInMenu() {
      return includedInMenu;
   }

   public void setIncludedInMenu(boolean includedInMenu) {
      this.includedInMenu = includedInMenu;
   }

   public interface ModuleListener {
      public void onModuleActionFinished();

   }

   public String getTag() {
      return tag;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   /**
    * Returns if and which features were enabled for module
    *
    * @return array of enabled features
    */
   public ArrayList<Integer> getFeatures() {
      return features;
   }

   public String getActionMode() {
      return actionParams.get(ACTION_TYPE);
   }

   public boolean hasAction() {
      // Derived from the ACTION_TYPE entry in actionParams and not from the hasAction field; a
      // missing key gives false.
      return getActionMode() != null;
   }

   /**
    * An inner, non-static class, so it can only be created with an enclosing BaseModule instance,
    * for example inside a subclass method.
    */
   public class ModuleNotPreparedException extends java.lang.Exception {

      private static final long serialVersionUID = 7553492867188962249L;

      public ModuleNotPreparedException(String message) {
         super(message);
      }

   }

}
