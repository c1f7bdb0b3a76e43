/*
 * A TimerTask that on each run checks whether four cached item list files exist as regular files
 * and whether the CrunchBase URL answers. It then reports both results to the loader through
 * notifyConnectionStatedChanged. The file handles are fetched from the loader once, at
 * construction.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.util.TimerTask;

class CrunchBaseHttpConnectionCheck extends TimerTask implements CrunchBaseConstants {

	private CrunchBaseHttpLoader m_loader = null;
	private URL m_crunchbase_url = null;
	private boolean m_connected = false;
	private boolean m_cached_item_lists_provided = false;
	private File m_local_company_list_file = null;
	private File m_local_financial_org_list_file = null;
	private File m_local_person_list_file = null;
	private File m_local_product_list_file = null;

	/**
	 * The four list files are obtained once from the loader by their byte codes and printed; later
	 * runs only re-check these same File objects.
	 */
	CrunchBaseHttpConnectionCheck(CrunchBaseHttpLoader loader, URL crunchbase_url) {
		m_loader = loader;
		m_crunchbase_url = crunchbase_url;
		m_local_company_list_file = m_loader.getCachedItemListFile((byte) 2);
		m_local_financial_org_list_file = m_loader.getCachedItemListFile((byte) 3);
		m_local_person_list_file = m_loader.getCachedItemListFile((byte) 1);
		m_local_product_list_file = m_loader.getCachedItemListFile((byte) 4);
		System.out.println("" + m_local_company_list_file);
		System.out.println("" + m_local_financial_org_list_file);
		System.out.println("" + m_local_person_list_file);
		System.out.println("" + m_local_product_list_file);
	}

	/**
	 * Both flags are reset at the start of every run, so each report reflects only the current
	 * check.
	 */
	public void run() {
		m_connected = false;
		// The flag starts true and is ANDed with each check, so a single missing file or
		// non-regular file makes it false.
		m_cached_item_lists_provided = true;
		m_cached_item_lists_provided &= m_local_company_list_file.exists();
		m_cached_item_lists_provided &= m_local_company_list_file.isFile();
		m_cached_item_lists_provided &= m_local_financial_org_list_file.exists();
		m_cached_item_lists_provided &= m_local_financial_org_list_file.isFile();
		m_cached_item_lists_provided &= m_local_person_list_file.exists();
		m_cached_item_lists_provided &= m_local_person_list_file.isFile();
		m_cached_item_lists_provided &= m_local_product_list_file.exists();
		m_cached_item_lists_provided &= m_local_product_list_file.isFile();
		try {
			// Each check is bounded by 5-second connect and read timeouts. Opening the input
			// stream forces the request; for HTTP a 404 surfaces as FileNotFoundException, and the
			// catch below counts that as connected because the host did answer.
			URLConnection connection = m_crunchbase_url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.getInputStream();
			m_connected = true;
		} catch (MalformedURLException error_malformed_url) {
			// URL syntax is wrong.
		} catch (NoRouteToHostException error_no_route_to_host) {
			// No connection to the internet.
		} catch (FileNotFoundException error_file_not_found) {
			// URL is valid.
			m_connected = true;
		} catch (IOException error) {
			// Other network problems.
		}
		// Called on every run, whether or not either flag changed since the previous run.
		m_loader.notifyConnectionStatedChanged(m_connected, m_cached_item_lists_provided);
	}

	public String toString() {
		return "CrunchBaseHttpConnectionCheck";
	}
}
