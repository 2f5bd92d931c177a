/*
 * Turns launch parameters into a concrete BaseModule. getModule treats the "moduleType" parameter
 * as a module id and asks ModuleModel for that module's type string. If SUPPORTED_MODULES lists
 * the type, a chain of string comparisons picks the matching module class, which is built from the
 * id and the full parameter map. An unlisted type, or a NullPointerException during the lookup,
 * yields null, and ModuleManager treats null as a failed launch.
 */
package us.elrotro.conferenceapp2.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.module.aboutus.AboutUsModule;
import us.elrotro.conferenceapp2.module.appointments.AppointmentsModule;
import us.elrotro.conferenceapp2.module.consultants.ConsultantsModule;
import us.elrotro.conferenceapp2.module.events.EventsModule;
import us.elrotro.conferenceapp2.module.favourites.FavoritesModule;
import us.elrotro.conferenceapp2.module.inbox.InboxModule;
import us.elrotro.conferenceapp2.module.mcommerce.MCommerceModule;
import us.elrotro.conferenceapp2.module.media.MediaModule;
import us.elrotro.conferenceapp2.module.networking.NetworkingModule;
import us.elrotro.conferenceapp2.module.news.NewsModule;
import us.elrotro.conferenceapp2.module.partners.PartnersModule;
import us.elrotro.conferenceapp2.module.photo_booth.PhotoBoothModule;
import us.elrotro.conferenceapp2.module.products.ProductsModule;
import us.elrotro.conferenceapp2.module.speakers.SpeakersModule;
import us.elrotro.conferenceapp2.module.survey.SurveyModule;
import us.elrotro.conferenceapp2.module.users.UsersListModule;
import us.elrotro.conferenceapp2.module.venues.VenuesModule;
import us.elrotro.conferenceapp2.module.webview.WebViewModule;
import us.elrotro.conferenceapp2.utils.CustomLog;

public class ModuleFactory {

	public static final String LOG_TAG = ModuleFactory.class.getName();

	/**
	 * Unmodifiable. A new type needs both an entry here and a branch in getModule, or it is
	 * rejected or yields null.
	 */
	public static final List<String> SUPPORTED_MODULES;

	static {
		List<String> list = new ArrayList<String>();
		list.add("webviews");
		list.add("inbox");
		list.add("users_list");

		list.add("abouts");
		list.add("venues");
		list.add("speakers");
		list.add("timetables");
		list.add("networking");
		list.add("media");
		list.add("surveys");
		list.add("social_feed");

		list.add("consultants");
		list.add("partners");
		list.add("photo_booth");
		list.add("favorites");

		list.add("mcommerce");
		list.add("products");
		list.add("appointments");

		SUPPORTED_MODULES = Collections.unmodifiableList(list);
	}

	public static BaseModule getModule(Map<String, String> params) {
		BaseModule module = null;
		try {
			// The "moduleType" key holds a module id, not a type. The type comes from ModuleModel.
			String id = params.get("moduleType");
			// If params is null, or the lookup returns null, the NullPointerException is caught
			// below and null is returned.
			String moduleType = ModuleModel.get(id).getType();
			// Every listed type has a branch below. An unlisted type skips the chain, and module
			// stays null.
			if (isSupported(moduleType)) {
				/**
				 * Here new modules must be added. Assign class of the
				 * appropriate module to module variable of type BaseModule.
				 */
				if (moduleType.equals("webviews")) {
					// Each constructor receives the module id, not the type string, together with
					// all parameters.
					module = new WebViewModule(id, params);
				} else if (moduleType.equals("abouts")) {
					module = new AboutUsModule(id, params);
				} else if (moduleType.equals("venues")) {
					module = new VenuesModule(id, params);
				} else if (moduleType.equals("speakers")) {
					module = new SpeakersModule(id, params);
				} else if (moduleType.equals("timetables")) {
					// Type strings do not always match class names: "timetables" builds
					// EventsModule and "social_feed" builds NewsModule.
					module = new EventsModule(id, params);
				} else if (moduleType.equals("networking")) {
					module = new NetworkingModule(id, params);
				} else if (moduleType.equals("surveys")) {
					module = new SurveyModule(id, params);
				} else if (moduleType.equals("social_feed")) {
					module = new NewsModule(id, params);
				} else if (moduleType.equals("media")) {
					module = new MediaModule(id, params);
				} else if (moduleType.equals("consultants")) {
					module = new ConsultantsModule(id, params);
				} else if (moduleType.equals("partners")) {
					module = new PartnersModule(id, params);
				} else if (moduleType.equals("photo_booth")) {
					module = new PhotoBoothModule(id, params);
				} else if (moduleType.equals("favorites")) {
					module = new FavoritesModule(id, params);
				} else if (moduleType.equals("mcommerce")) {
					module = new MCommerceModule(id, params);
				} else if (moduleType.equals("products")) {
					module = new ProductsModule(id, params);
				} else if (moduleType.equals("appointments")) {
					module = new AppointmentsModule(id, params);
				} else if (moduleType.equals("inbox")) {
					module = new InboxModule(id, params);
				} else if (moduleType.equals("users_list")) {
					module = new UsersListModule(id, params);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			CustomLog.debug(LOG_TAG, "Cannot find module.");
		}

		return module;
	}

	/**
	 * Exact, case-sensitive match, and a null tag returns false.
	 */
	public static boolean isSupported(String tag) {
		return SUPPORTED_MODULES.contains(tag);
	}

}
