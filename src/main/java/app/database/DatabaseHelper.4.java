package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import app.epg.AppController;

import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.Preferences;

import timer.AutoTimer;
import format.DateFormatter;

/**
 * Reads and rewrites bouquets, services, timers, movies and covers in SQLite. Profile id 0 is
 * stored as a NULL pid, so every profile filter here uses "pid IS NULL" for 0 and "pid = n"
 * otherwise.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	public SQLiteDatabase db;
	public final Context context;
	public static DateFormatter shortDateFormat = null;
	public static DateFormatter dateFormatZ = null;
	public static DateFormatter timeFormat = null;
	public static DateFormatter dateFormat2 = null;
	public ArrayList<ServiceList> bouquets = null;
	public static Integer cachedCount = null;

	public final ArrayList<ServiceItem> loadServices(int pid, boolean forAll, String sort, ServiceList currBouquet) {
		String logListName = currBouquet.bouquetName;
		String where = "bqid" + " = " + currBouquet.position;

		// With forAll set, the profile filter is skipped and every profile's rows for this bouquet
		// are returned.
		if (!forAll) {
			if (pid != 0)
				where = where + " AND pid = " + pid;
			else
				where += " AND " + "pid" + " IS NULL";
		}

		Cursor c = db.query("services", null, where, null, null, null, sort);
		try {
			c.moveToFirst();

			ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
			ServiceItem service;
			while (!c.isAfterLast()) {
				service = new ServiceItem();
				service.setServiceName(c.getString(c.getColumnIndex("servicename")));
				service.setReference(c.getString(c.getColumnIndex("serviceref")));
				service.imageUrl = c.getString(c.getColumnIndex("epgurl"));
				service.parentRef = c.getString(c.getColumnIndex("piconurl"));
				service.listIndex =  c.getInt(c.getColumnIndex("pos"));
				service.name = c.getString(c.getColumnIndex("svcid"));

				// This reverses the quote swap done on save, where double quotes are stored as
				// single quotes.
				String alt = c.getString(c.getColumnIndex("altserviceref"));
				if (alt != null)
					alt = alt.replace("'", "\"");

				service.provider = alt;

				// Rows without a service reference are dropped from the returned list.
				if (service.getReference() != null)
					services.add(service);

				c.moveToNext();
			}

			services.size();
			currBouquet.loaded = true;
			return services;
		} finally {
			if (c != null)
				c.close();
		}
	}

	public final Cursor queryProviderServices(boolean isProfileMode, boolean isRadioBouquet, int activeBqPid, String filter, ServiceItem activeBouquet) {
		String where;

		if (activeBqPid != 0)
			where = "pid = " + activeBqPid;
		else
			where = "pid IS NULL";

		where += " AND radio = " + (isRadioBouquet ? 1 : 0);

		where += " AND title LIKE \"" + escapeSqlString(filter) + "%\"";

		Cursor serviceCursor;

		// Profile mode reads provider_services, narrowed by the active bouquet's providerId, or by
		// NULL when there is none. Otherwise the provider table is read.
		if (isProfileMode) {
			if (activeBouquet != null)
				where += " AND prov_id = " + activeBouquet.providerId;
			else
				where += " AND prov_id IS NULL ";

			serviceCursor = db.query("provider_services", null, where, null,
					null, null, "_id");
		} else {
			serviceCursor = db.query("provider", null, where, null,
					null, null, "_id");
		}

		return serviceCursor;
	}

	public final void moveBouquet(ServiceList item, int toPosition, int activeBqPid) {
		ServiceList bqItem;
		ArrayList<ServiceList> bqList = new ArrayList<>();

		Cursor c = getBouquetsCursor(activeBqPid);
		try {
			c.moveToFirst();

			while (!c.isAfterLast()) {
				bqItem = new ServiceList(AppController.getInstance(context).getMaxServices());
				bqItem.position = c.getInt(c.getColumnIndex("_id"));
				bqItem.bouquetId = c.getString(c.getColumnIndex("bouquetid"));
				bqItem.version = c.getInt(c.getColumnIndex("pos"));
				bqItem.setBouquetName(c.getString(c.getColumnIndex("title")));

				// The matching row is replaced by the passed item itself, so the remove and add
				// below move that same object.
				if (bqItem.bouquetId.equals(item.bouquetId)) {
					bqList.add(item);
				} else {
					bqList.add(bqItem);
				}

				c.moveToNext();
			}
		} finally {
			c.close();
		}

		// This removes by index, because version is an int. It relies on item.version being the
		// item's index in the list just read. The list is then renumbered 0..n-1 from the new
		// order.
		bqList.remove(item.version);
		bqList.add(toPosition, item);
		int i = 0;
		for (ServiceList item2 : bqList) {
			item2.version = i++;
		}

		String sql = "";
		if (bqList.size() > 0) {
			// Delete and reinsert share one transaction, so the profile's bouquet rows are
			// rewritten together.
			db.beginTransactionNonExclusive();

			if (activeBqPid != 0) {
				sql = "pid = " + activeBqPid;
			} else
				sql = "pid IS NULL";

			db.delete("bouquets", sql, null);

			ContentValues values;
			ArrayList<ContentValues> insertData = new ArrayList<ContentValues>();
			ArrayList<Integer> usedIds = new ArrayList<Integer>();

			for (ServiceList bouquet : bqList) {
				// Only the first row for each _id is written. Later rows with the same _id are
				// logged and dropped.
				if (!usedIds.contains(bouquet.position)) {
					values = new ContentValues();
					usedIds.add(bouquet.position);
					values.put("_id", bouquet.position);
					values.put("pos", bouquet.version);
					values.put("bouquetid", bouquet.bouquetId);
					values.put("title", bouquet.bouquetName);

					if (activeBqPid != 0)
						values.put("pid", activeBqPid);

					insertData.add(values);
				} else {
					AppController.log(
							"Ignoring duplicate bouquet id: " + bouquet.position,
							false, false, false);
				}
			}

			for (ContentValues row : insertData) {
				db.insert("bouquets", null, row);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public final void moveService(int toPosition, int activeBqPid, ServiceList actBouquet, ServiceItem activeService) {
		ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
		ServiceItem mService;

		Cursor c = getServicesCursor(actBouquet.position, activeBqPid);

		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				mService = new ServiceItem();
				mService.setServiceName(c.getString(c.getColumnIndex("servicename")));
				mService.listIndex = c.getInt(c.getColumnIndex("pos"));
				mService.version = c.getInt(c.getColumnIndex("bqid"));
				mService.bouquetRef = c.getString(c.getColumnIndex("bouquet"));
				mService.setReference(c.getString(c.getColumnIndex("serviceref")));
				mService.provider = c.getString(c.getColumnIndex("altserviceref"));

				// The active service replaces its own row so that its new name and bouquet name
				// are written back.
				if (activeService.getReference().equals(mService.getReference())) {
					activeService.bouquetRef = actBouquet.bouquetName;
					activeService.setServiceName(activeService.newServiceName);
					services.add(activeService);
				} else {
					services.add(mService);
				}

				c.moveToNext();
			}

		} finally {
			c.close();
		}

		// This removes by index, because listIndex is an int. It relies on activeService.listIndex
		// being its index in the list read from the cursor.
		services.remove(activeService.listIndex);
		services.add(toPosition, activeService);

		int i = 0;
		for (ServiceItem service : services) {
			service.listIndex = i;
			i = i + 1;
		}

		int bouquetKey = actBouquet.position;
		ContentValues values;

		ArrayList<ContentValues> insertList;
		if (services.size() > 0) {
			db.beginTransactionNonExclusive();
			String sql = "";

			if (activeBqPid != 0)
				sql = "pid = " + activeBqPid;
			else
				sql = "pid IS NULL";

			sql += " AND bqid = " + bouquetKey;

			// Only this bouquet's services for this profile are deleted. Every service is then
			// reinserted with positions 0..n-1.
			db.delete("services", sql, null);

			insertList = new ArrayList<ContentValues>();
			for (ServiceItem aService : services) {
				values = new ContentValues();

				values.put("bqid", bouquetKey);
				values.put("pos", aService.listIndex);
				values.put("altserviceref", aService.provider);
				values.put("servicename", aService.serviceName);
				values.put("bouquet", aService.bouquetRef);
				values.put("serviceref", aService.getReference());

				if (activeBqPid != 0)
					values.put("pid", activeBqPid);

				insertList.add(values);
			}

			for (ContentValues row : insertList) {
				db.insert("services", null, row);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public final Cursor querySearchRequests() {
		String where = Preferences.forContext(context).getProfileId() != 0 ? "pid = "
				+ Preferences.forContext(context).getProfileId() : "pid IS NULL";

		Cursor searchRequestCursor = db.query("searchrequests",
				null,//columns,
				where, null, null, null,
				"title");

		return searchRequestCursor;
	}

	public final void deleteService(int bouquetKey, int activeBqPid, String serviceRef) {
		String sql = "";

		if (activeBqPid != 0)
			sql = "pid = " + activeBqPid;
		else
			sql = "pid IS NULL";

		sql += " AND bqid = " + bouquetKey + " AND serviceref = \"" + escapeSqlString(serviceRef) + "\"";

		db.beginTransactionNonExclusive();
		db.delete("services", sql, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public final Cursor queryTimers(int sortingInTabs) {
		String orderBy = "title";

		switch (sortingInTabs) {
		case 1:
			orderBy = "start DESC";
			break;
		case 2:
			orderBy = "title";
			break;
		case 3:
			orderBy = "title DESC";
			break;
		case 4:
			orderBy = "servicename,title";
			break;
		case 5:
			orderBy = "servicename DESC,title";
			break;
		default:
			orderBy = "start";
		}

		String sql = "disabled = 0  AND end > \"" + getDateTimeParser().format(new Date()) + "\"";

		// With flagHdIcon set, the not-disabled and not-yet-ended condition is replaced by state =
		// 2 alone.
		if (AppController.getInstance(context).flagHdIcon) {
			sql = "state = 2";
		}

		// Negative states are excluded when dvbSecondFlag is set, or when it is clear and
		// wakeLocked is set.
		if (!AppController.getInstance(context).dvbSecondFlag) {
			if (AppController.getInstance(context).wakeLocked) {
				sql += " AND state >= 0";
			}
		} else {
			sql += " AND state >= 0";
		}

		if (Preferences.forContext(context).getProfileId() == 0){
			sql += " AND " + "pid" + " IS NULL";
		}else {
			sql += " AND pid = " + Preferences.forContext(context).getProfileId();
		}
		Cursor c = db.query("timer", null, sql, null, null, null, orderBy);
		c.getCount();
		return c;
	}

	public final void renameBouquet(int activeBqPid, String bqName, String newName) {
		String sql = "";

		if (activeBqPid != 0) {
			sql = "pid = " + activeBqPid;
		} else {
			sql = "pid IS NULL";
		}

		sql += " AND bouquetid = \"" + escapeSqlString(bqName) + "\"";

		ContentValues values = new ContentValues();
		values.put("title", newName);

		db.beginTransactionNonExclusive();
		db.update("bouquets", values, sql, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public final Cursor queryConflictingTimers(EpgEvent epglistItem) {
		String start = getDateTimeParser().format(epglistItem.startTime);
		String end = getDateTimeParser().format(epglistItem.endTime);
		String serviceRef = epglistItem.getServiceRef();

		// Dates are compared as formatted text, so this depends on the formatter's output sorting
		// in time order. A timer matches if it spans the event, starts inside it, or ends inside
		// it.
		String where = "disabled = 0 AND (("
				+ "start <= \"" + start + "\" AND "
				+ "end >= \"" + end + "\"" + ") OR ("
				+ "start >= \"" + start + "\" AND "
				+ "start <= \"" + end + "\"" + ") OR ("
				+ "end >= \"" + start + "\" AND "
				+ "end <= \"" + end + "\")" + ")";

		where +=" AND (serviceref != \"" + escapeSqlString(serviceRef) + "\" OR "
				+ "start != \"" + start + "\")";

		if (Preferences.forContext(context).getProfileId() == 0){
			where+= " AND " + "pid" + " IS NULL";
		}else {
			where+= " AND pid = " + Preferences.forContext(context).getProfileId();
		}

		Cursor c = db.query("timer", null, where, null, null, null, "start");
		return c;
	}

	public final void renameService(int bouquetKey, int activeBqPid, String serviceRef, String value) {
		String sql = "";

		if (activeBqPid != 0) {
			sql = "pid = " + activeBqPid;
		} else {
			sql = "pid IS NULL";
		}

		sql += " AND bqid = " + bouquetKey;

		sql += " AND serviceref = \"" + escapeSqlString(serviceRef) + "\"";

		ContentValues values = new ContentValues();
		values.put("servicename", value);

		db.beginTransactionNonExclusive();
		db.update("services", values, sql, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public final void setLocationsEnabled(ArrayList<String> paths,
			boolean enabled) {
		ContentValues values = new ContentValues();
		StringBuilder sql = new StringBuilder();

		// An empty list changes nothing and opens no transaction.
		if (paths.size() > 0) {
			StringBuilder pathsString = new StringBuilder();

			for (String path : paths) {
				// A slash is appended so that, for example, "/media/hdd" and "/media/hdd/" select
				// the same row.
				if (path != null && !path.endsWith("/"))
					path = path + "/";

				if (pathsString.length() == 0)
					pathsString = new StringBuilder("\"" + escapeSqlString(path) + "\"");
				else {
					pathsString.append(",");
					pathsString.append("\"");
					pathsString.append(escapeSqlString(path));
					pathsString.append("\"");
				}

			}

			sql = new StringBuilder("title IN (" + pathsString + ")");

			if (enabled)
				values.put("enabled", 1);
			else
				values.put("enabled", 0);

			db.beginTransactionNonExclusive();
			db.update("locations", values, sql.toString(), null);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public final Cursor queryTimerSearch(int sortingInTabs, String term, boolean showMatchesInDescription, boolean showFinishedDates,
										 boolean groupByTitle) {
		String nowat = getDateTimeParser().format(new Date());
		String escapedTerm = escapeSqlString(term);

		StringBuilder where = new StringBuilder();

		// The "Autotimer:" prefix selects an exact match on the autotimer column, using the term
		// with every "Autotimer:" removed.
		if (escapedTerm != null && escapedTerm.startsWith("Autotimer:")) {
			where.append("disabled = 0 " + " AND end"
					+ " > \"" + nowat + "\" ");

			where.append(" AND autotimer=\""
					+ escapedTerm.replace("Autotimer:", "") + "\" ");
		} else {
			String titleOp = " LIKE \"%" + escapedTerm + "%\"";

			// Without showMatchesInDescription, the title must start with the term. With it, the
			// term may appear anywhere in the title.
			if (!showMatchesInDescription) {
				titleOp = " LIKE \"" + escapedTerm + "%\"";
			}

			where.append("disabled = 0 " + " AND end"
					+ " > \"" + nowat + "\" ");

			where.append(" AND (title" + titleOp + " ");

			// showFinishedDates also extends the search to the description columns
			if (showFinishedDates) {
				where.append(" OR "
						+ "description LIKE \"%" + escapedTerm + "%\" OR description_extended"
						+ " LIKE \"%" + escapedTerm + "%\" ");
			}

			where.append(")");
		}

		String orderBy = "title,start";
		switch (sortingInTabs) {
		case 1:
			orderBy = "start DESC";
			break;
		case 2:
			orderBy = "title,start";
			break;
		case 3:
			orderBy = "title DESC,start";
			break;
		case 4:
			orderBy = "servicename,start";
			break;
		case 5:
			orderBy = "servicename DESC,start";
			break;
		default:
			orderBy = "start";
		}

		String groupBy = null;

		// When grouping, one row is returned per title.
		if (groupByTitle) {
			groupBy = "title";
		}

		Cursor c = db.query("timer", null, where.toString(), null, groupBy,
				null, orderBy);

		return c;
	}

	public final void saveAutoTimers(int activeBqPid, ArrayList<AutoTimer> mList) {
		db.beginTransactionNonExclusive();
		// Every autotimer row is deleted, whatever its profile. The links are updated only after
		// the commit.
		db.delete("autotimer", null, null);

		ArrayList<ContentValues> insertList = new ArrayList<ContentValues>();

		for (AutoTimer item : mList) {
			ContentValues values = new ContentValues();
			fillTimerValues(item, values, activeBqPid);
			insertList.add(values);
		}

		for (ContentValues row : insertList) {
			db.insert("autotimer", null, row);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		updateAutotimerLinks();
	}

	/**
	 * Moves one movie to another location
	 *
	 * @return the new fully qualified filepath
	 */
	public final String moveMovie(String filePath, String toDir) {
		db.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();

		// If the path has no slash, lastIndexOf gives -1 and the whole path is used as the file
		// name. For example, "/media/hdd/movie/a.ts" moved to "/media/usb" becomes
		// "/media/usb/a.ts" with location "/media/usb/".
		int pos = filePath.lastIndexOf("/");
		String fileName = filePath.substring(pos + 1);

		String servicereffile = fileName;

		if (!toDir.endsWith("/")) {
			toDir = toDir + "/";
		}

		String newFile = toDir + servicereffile;

		values.put("file", newFile);
		values.put("location", toDir);
		// The pid is stored as 0 here, not NULL.
		values.put("pid", 0);

		db.update("movies", values, "file = \""
				+ escapeSqlString(filePath) + "\"", null);
		db.setTransactionSuccessful();
		db.endTransaction();

		return newFile;
	}

	public final synchronized void saveBouquetsAndServices(int activeBqPid, List<ServiceList> bouquetList, boolean clearTables, boolean writeStatus) {
		ArrayList<String> usedNames = new ArrayList<>();
		for (ServiceList mBouquet : bouquetList) {
			if (!mBouquet.loaded)
				mBouquet.loadServices();

			// rename conflicting bouquets to avoid db conflicts
			if (usedNames.contains(mBouquet.bouquetName.toUpperCase())) {
				String startName = mBouquet.bouquetName;
				String newName = startName;

				int count = 2;
				while (usedNames.contains(newName.toUpperCase())) {
					newName = startName + " (" + count + ")";
					count++;
				}

				mBouquet.setBouquetName(newName);
			}

			usedNames.add(mBouquet.bouquetName.toUpperCase());
		}

		if (bouquetList.size() > 0) {
			boolean useBouquetIds = AppController.getInstance(context).isVerboseActive();

			AppController.log(
					"saveBouquetsAndServicesToDatabase", false, false, false);

			db.beginTransactionNonExclusive();

			try {
				String where = "";
				String sql;

				if (activeBqPid != 0)
					where = "pid = " + activeBqPid;
				else
					where = "pid IS NULL";

				// The bouquets table is matched on bouquetid and the services table on bqid.
				// Without clearTables, all bouquets and services of the profile are deleted.
				if (clearTables) {
					ArrayList<Integer> usedBqIds = new ArrayList<Integer>();
					for (ServiceList bq : bouquetList) {
						// Integer.valueOf throws on a non-numeric bouquetId. The catch below logs
						// the error, and the finally still commits whatever was deleted before it.
						if (!usedBqIds.contains(Integer.valueOf(bq.bouquetId))) {
							usedBqIds.add(Integer.valueOf(bq.bouquetId));
						}
					}

					sql = where
							+ " AND bouquetid IN("
							+ joinIds(usedBqIds, true) + ")";

					where = where + " AND bqid IN(" + joinIds(usedBqIds, false) + ")";

					AppController.log(
							"saveBouquetsAndServicesToDatabase deleting bqs: " + joinIds(usedBqIds, false),
							false, false, false);
				} else {
					sql = where;
				}

				int delBqs = db.delete("bouquets", sql, null);

				int delSvcs = db.delete("services", where, null);

				AppController.log(
						"saveBouquetsAndServicesToDatabase deleted bqs " + delBqs + " / svcs " + delSvcs + " SQL: " + sql,
						false, false, false);
			} catch (Exception e) {
				AppController.logException("Exception saveBouquetsAndServicesToDatabase", e);
			} finally {
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			// With clearTables, generated ids start one above the value queryMax returns for
			// "_id", for example 7 gives 8, 9, 10. Otherwise they start at 0. The value advances
			// once per bouquet even when bouquetId is used instead.
			int maxBouquetId = 0;
			if (clearTables) {
				maxBouquetId = queryMax("_id", "bouquets");
				maxBouquetId = maxBouquetId + 1;
			}

			ContentValues values;
			ArrayList<ContentValues> insertList = new ArrayList<ContentValues>();
			int svcCount = 0;
			int svcPos = 0;
			ArrayList<ContentValues> insertListServices = new ArrayList<ContentValues>();
			ArrayList<ServiceItem> services = null;
			boolean isSkipService = false;

			for (ServiceList mBouquet : bouquetList) {
				svcPos = 0;

				values = new ContentValues();
				int id = maxBouquetId;
				// When verbose mode is active, the parsed bouquetId is used as the row id and as
				// the services' bqid.
				if (useBouquetIds && mBouquet.bouquetId != null)
					id = Integer.parseInt(mBouquet.bouquetId);

				values.put("_id", id);
				values.put("pos", mBouquet.version);
				values.put("bouquetid", mBouquet.bouquetId);
				values.put("title", mBouquet.bouquetName);

				if (activeBqPid != 0)
					values.put("pid", activeBqPid);

				insertList.add(values);
				services = mBouquet.getServices();

				for (ServiceItem service : services) {
					isSkipService = false;

					// skip already added service markers
					if (service.serviceRef != null && service.serviceRef.startsWith("1:832:")) {
						isSkipService = true;
					}

					// do not add empty services
					if (service.serviceName == null
							|| service.serviceName.equals("<n/a>")
							|| service.serviceName.equals("-")
							|| service.serviceName.equals("{name-not-set}")
							|| service.serviceName.trim().length() == 0) {
						isSkipService = true;
					}

					if (!isSkipService) {
						values = new ContentValues();
						// A placeholder is stored but does not advance the position. For example,
						// service A, then a placeholder, then service B get pos 0, 1 and 1.
						values.put("pos", svcPos);

						if (useBouquetIds)
							values.put("bqid", Integer.parseInt(mBouquet.bouquetId));
						else
							values.put("bqid", maxBouquetId);

						if (activeBqPid != 0)
							values.put("pid", activeBqPid);

						values.put("bouquet", mBouquet.bouquetName);
						values.put("servicename", service.serviceName);
						values.put("serviceref", service.getReference());
						String alt = null;
						// Double quotes are stored as single quotes. loadServices turns them back,
						// so a"b is saved as a'b and read again as a"b.
						if (service.provider != null)
							alt = service.provider.replace("\"", "'");

						values.put("altserviceref", alt);
						values.put("epgurl", service.imageUrl);
						values.put("svcid", service.name);
						values.put("piconurl", service.parentRef);
						insertListServices.add(values);

						if (!EpgEvent.isPlaceholder(service.getReference(), service.serviceName))
							svcPos++;

						svcCount++;

						// write services in batches of 100
						if (insertListServices.size() >= 100) {
							if (writeStatus)
								(AppController.getInstance(context)).saveLocations(100,
										"PROGRESS_SAVE_SERVICES");
							insertRows("services", insertListServices);
							AppController.log(
									"saveBouquetsAndServicesToDatabase finished svcs "
											+ insertListServices.size(), false,
									false, false);
							insertListServices.clear();
						}
					}
				}

				maxBouquetId = maxBouquetId + 1;
			}

			insertRows("bouquets", insertList);
			insertRows("services", insertListServices);

			AppController.log(
					"saveBouquetsAndServicesToDatabase finished bqs "
							+ insertList.size() + " svcs " + svcCount,
					false, false, false);

		}
	}

	/**
	 * Saves one cover to the db
	 */
	public final void saveCover(String servicereffile, Bitmap mp3cover) {
		db.beginTransaction();
		ContentValues values = new ContentValues();
		byte[] coverByteArray = null;
		// A null bitmap stores a null cover, which clears it.
		if (mp3cover != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			mp3cover.compress(Bitmap.CompressFormat.PNG, 100, stream);
			coverByteArray = stream.toByteArray();
		}

		values.put("cover", coverByteArray);

		db.update("movies", values,
				"servicereffile = ?",
				new String[] { stripBouquetSuffix(servicereffile) });

		boolean saveHqCovers = Preferences.getInstance().getBoolean2("check_use_cover_hq", false);

		// When the high-quality option is set, the same bytes are also inserted as a new row in
		// the cover table.
		if (saveHqCovers) {
			ContentValues values2 = new ContentValues();

			values2.put("serviceref", stripBouquetSuffix(servicereffile));
			values2.put("coverhq", coverByteArray);

			db.insert("cover", null, values2);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		// The bitmap is recycled here, so the caller must not draw it after this call.
		if (mp3cover != null && !mp3cover.isRecycled())
			mp3cover.recycle();
	}

}
