/*
 * Reports user actions and failures to the static analytics object held by ShareAppsApplication,
 * with one static method per tracked event. No state is kept between calls: each call builds its
 * own Bundle and sends it at once, so the methods can be called in any order. Methods that take an
 * errorMessage copy it verbatim into the event, and several are called from catch blocks in
 * AppActions. The others send only fixed text. Several events reuse the same item text, so item_id
 * and item_name must be read together to tell events apart.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import obravo.android.appsshare.ShareAppsApplication;

/**
 * Each method fills a Bundle with the same four keys (item_id, item_name, content_type,
 * item_category) and passes it to ShareAppsApplication.analytics.logEvent under the name
 * "select_content". The null check makes every call a no-op while that field is unset, so these
 * methods can be called at any point without first checking it. item_name and content_type always
 * carry the same value. item_id names the screen area the action came from, and item_category
 * separates user actions ("Listagem de Apps") from error reports ("Relatório de Erro"). All
 * strings are literals, so editing one changes what is sent for that action from then on.
 */
public class AnalyticsLogger {

	// Success
	public static void logDownloadSuccess(Context context) {
		// Logs a successful download under the general item_id "Geral". It pairs with
		// logDownloadCancelled, which differs only in the item_name and content_type text.
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Geral");
			params.putString("item_name", "Baixar WhatsApp Cleaner Ok");
			params.putString("content_type", "Baixar WhatsApp Cleaner Ok");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	// Error
	public static void logPlayStoreViewError(Context context, String errorMessage) {
		// Error report for viewing an app in the store. AppActions.openInGooglePlay passes the
		// exception message, so the event text is whatever that exception carried. Its item_id
		// matches the item_name sent by logPlayStoreSelected, which ties the failure to the menu
		// action.
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Visualizar no Google Play");
			params.putString("item_name", errorMessage);
			params.putString("content_type", errorMessage);
			params.putString("item_category", "Relatório de Erro");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	// Cancelled
	public static void logDownloadCancelled(Context context) {
		// Cancelled counterpart of logDownloadSuccess. It has the same item_id "Geral" and the
		// same category, so only the item_name and content_type text tell the two outcomes apart.
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Geral");
			params.putString("item_name", "Baixar WhatsApp Cleaner Cancelado");
			params.putString("content_type", "Baixar WhatsApp Cleaner Cancelado");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Called from both catch blocks of AppActions.launchApp with a message of the form "Package:
	 * <name>, Message: <exception text>". Unlike the other error methods, the failing package is
	 * therefore part of the event.
	 */
	public static void logOpenAppError(Context context, String errorMessage) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Abrir Aplicação");
			params.putString("item_name", errorMessage);
			params.putString("content_type", errorMessage);
			params.putString("item_category", "Relatório de Erro");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Menu choice that precedes AppActions.openAppSettings. If that call fails, logSettingsError
	 * reports it with an item_id equal to this item_name.
	 */
	public static void logSettingsSelected(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu Contextual");
			params.putString("item_name", "Configurações da Aplicação");
			params.putString("content_type", "Configurações da Aplicação");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Receives the bare exception message from AppActions.openAppSettings with no package name
	 * attached. Settings failures for different apps are therefore grouped only by message text.
	 */
	public static void logSettingsError(Context context, String errorMessage) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Configurações da Aplicação");
			params.putString("item_name", errorMessage);
			params.putString("content_type", errorMessage);
			params.putString("item_category", "Relatório de Erro");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Backup chosen from the context menu. logTopMenuBackup sends the same item_name from the top
	 * menu, so item_id is the only field that separates the two entry points.
	 */
	public static void logBackupSelected(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu Contextual");
			params.putString("item_name", "Efetuar Backup");
			params.putString("content_type", "Efetuar Backup");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Out-of-memory report whose item_id contains SingleAppIconLoaderAsyncTask only as literal
	 * text. The string stays as written if that class is renamed.
	 */
	public static void logOutOfMemoryError(Context context, String errorMessage) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Falta de Memória (SingleAppIconLoaderAsyncTask)");
			params.putString("item_name", errorMessage);
			params.putString("content_type", errorMessage);
			params.putString("item_category", "Relatório de Erro");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Context-menu action to open an app. Its item_name equals the item_id used by
	 * logOpenAppError, which AppActions.launchApp sends when the launch fails.
	 */
	public static void logOpenAppSelected(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu Contextual");
			params.putString("item_name", "Abrir Aplicação");
			params.putString("content_type", "Abrir Aplicação");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Used by AppActions.shareText and shareMultipleFiles for both caught exception types. A
	 * failure from sharing one app or many therefore arrives with the same item_id "Compartilhar".
	 */
	public static void logShareError(Context context, String errorMessage) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Compartilhar");
			params.putString("item_name", errorMessage);
			params.putString("content_type", errorMessage);
			params.putString("item_category", "Relatório de Erro");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * One of three share events that send item_name "Compartilhar". This one, logTopMenuShare and
	 * logInterstitialShare differ only by item_id: context menu, top menu or interstitial ad.
	 */
	public static void logShareSelected(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu Contextual");
			params.putString("item_name", "Compartilhar");
			params.putString("content_type", "Compartilhar");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Error report from AppActions.uninstallApp carrying the exception message. Its item_id
	 * matches the item_name of logUninstallSelected.
	 */
	public static void logUninstallError(Context context, String errorMessage) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Desinstalar Aplicação");
			params.putString("item_name", errorMessage);
			params.putString("content_type", errorMessage);
			params.putString("item_category", "Relatório de Erro");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Context-menu uninstall choice; AppActions.uninstallApp then attempts that action and reports
	 * its own failures separately.
	 */
	public static void logUninstallSelected(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu Contextual");
			params.putString("item_name", "Desinstalar Aplicação");
			params.putString("content_type", "Desinstalar Aplicação");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Context-menu choice to view the app in the store. Failures of the follow-up call are
	 * reported separately by logPlayStoreViewError.
	 */
	public static void logPlayStoreSelected(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu Contextual");
			params.putString("item_name", "Visualizar no Google Play");
			params.putString("content_type", "Visualizar no Google Play");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Takes no message and records the fixed text "Avaliar App" under the error category with the
	 * left-menu item_id. Every rating failure therefore produces an identical event.
	 */
	public static void logRateAppError(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu da Esquerda");
			params.putString("item_name", "Avaliar App");
			params.putString("content_type", "Avaliar App");
			params.putString("item_category", "Relatório de Erro");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * The left-menu events (this one, logLeftMenuSortOptions and logToggleSystemApps) share
	 * item_id "Menu da Esquerda" and differ only in the item text.
	 */
	public static void logLeftMenuShareOptions(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu da Esquerda");
			params.putString("item_name", "Opções de Compartilhamento");
			params.putString("content_type", "Opções de Compartilhamento");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Sort-options entry of the left menu; it follows the same pattern as logLeftMenuShareOptions.
	 */
	public static void logLeftMenuSortOptions(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu da Esquerda");
			params.putString("item_name", "Opções de Ordenação");
			params.putString("content_type", "Opções de Ordenação");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Records that the toggle was used but not the resulting on or off state, since no argument
	 * carries it.
	 */
	public static void logToggleSystemApps(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu da Esquerda");
			params.putString("item_name", "Alternar Visualização de Aplicações do Sistema");
			params.putString("content_type", "Alternar Visualização de Aplicações do Sistema");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * The search events share item_id "Busca" and use short verbs as item text. "Fechar", "Abrir"
	 * and "Executar" only identify an action when read together with that item_id.
	 */
	public static void logSearchClose(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Busca");
			params.putString("item_name", "Fechar");
			params.putString("content_type", "Fechar");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	public static void logSearchOpen(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Busca");
			params.putString("item_name", "Abrir");
			params.putString("content_type", "Abrir");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Records that a search ran but not the query text, because no argument carries it.
	 */
	public static void logSearchExecute(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Busca");
			params.putString("item_name", "Executar");
			params.putString("content_type", "Executar");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Top-menu backup; see logBackupSelected for the context-menu form, which sends the same
	 * item_name.
	 */
	public static void logTopMenuBackup(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu do Topo");
			params.putString("item_name", "Efetuar Backup");
			params.putString("content_type", "Efetuar Backup");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Logged when the top menu opens the left menu. It is separate from the events logged for
	 * items chosen inside that menu.
	 */
	public static void logTopMenuOpenLeftMenu(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu do Topo");
			params.putString("item_name", "Abrir Menu da Esquerda");
			params.putString("content_type", "Abrir Menu da Esquerda");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	public static void logTopMenuShare(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu do Topo");
			params.putString("item_name", "Compartilhar");
			params.putString("content_type", "Compartilhar");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Share triggered from the interstitial ad. It is told apart from the other share events only
	 * by its item_id "Anúncio Intersticial".
	 */
	public static void logInterstitialShare(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Anúncio Intersticial");
			params.putString("item_name", "Compartilhar");
			params.putString("content_type", "Compartilhar");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Select-all toggle in the app list. logTopMenuToggleSelectAllSaved sends the identical
	 * item_id and item text.
	 */
	public static void logTopMenuToggleSelectAll(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu do Topo");
			params.putString("item_name", "Alternar Selecionar Todos");
			params.putString("content_type", "Alternar Selecionar Todos");
			params.putString("item_category", "Listagem de Apps");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}

	/**
	 * Differs from logTopMenuToggleSelectAll only in item_category, which here is "Meus
	 * aplicativos salvos". This is the one category value outside the two used by every other
	 * method.
	 */
	public static void logTopMenuToggleSelectAllSaved(Context context) {
		if(ShareAppsApplication.analytics != null) {
			Bundle params = new Bundle();
			params.putString("item_id", "Menu do Topo");
			params.putString("item_name", "Alternar Selecionar Todos");
			params.putString("content_type", "Alternar Selecionar Todos");
			params.putString("item_category", "Meus aplicativos salvos");
			ShareAppsApplication.analytics.logEvent("select_content", params);
		}
	}
}
