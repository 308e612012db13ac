/*
 * Receives a page of Parse Background rows and copies their fields into new BackgroundData
 * objects. It then has the presenter rebuild its sections and, if a view is attached, shows the
 * presenter's items. On error it only passes the exception to handleError.
 */
package com.quarovia.ipsmap.presenter;

import com.parse.FindCallback;
import com.parse.ParseException;

import com.quarovia.location.ipsmap.model.bean.BackgroundData;
import com.quarovia.location.ipsmap.model.entity.Background;

import java.util.ArrayList;
import java.util.List;

final class QueryCallback implements FindCallback<Background> {

  private final LocationHistoryPresenter presenter;
  private final List results;

  private QueryCallback(LocationHistoryPresenter presenter, List results) {
    this.presenter = presenter;
    this.results = results;
  }

  public static FindCallback create(LocationHistoryPresenter presenter, List results) {
    return new QueryCallback(presenter, results);
  }

  @Override
  public void done(final List<Background> objects, ParseException exception) {
    // On failure no sections are rebuilt, so the presenter's items keep their previous content.
    if (exception != null) {
      presenter.handleError(exception);
      return;
    }
    BackgroundData data = null;
    for (int i = 0; i < objects.size(); i++) {
      Background item = objects.get(i);
      data = new BackgroundData();
      data.setLocationRegion(item.getLocationRegion());
      data.setLocationRegions((ArrayList<String>)item.getLocationRegions());
      data.setFloorName(item.getFloorName());
      data.setEnterAt(item.getEnterAt());
      data.setLeaveAt(item.getLeaveAt());
      data.setLonLat(item.getLonLat());
      data.setDurationTime(item.getDurationTime());
      data.setUserDescription(item.getUserDescription());
      data.setPhoneNumber(item.getPhoneNumber());
      results.add(data);
    }
    // results holds only this page; buildSections merges it into the presenter's accumulated list.
    presenter.buildSections(results);
    // The view may have detached while the query ran; the sections are rebuilt either way.
    if (presenter.isViewAttached()) {
      presenter.getView().showObjects(presenter.items);
    }
  }
}
