package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.parse.ParseException;
import com.parse.co;

/**
 * Forwards the fetched object to handleCarCheckFetched. Both overloads cast to MappingProject, so
 * other types throw ClassCastException; null passes through.
 */
final class CarCheckFetchCallback implements com.parse.p {
        private final GenrePresenter owner;

    private CarCheckFetchCallback(GenrePresenter owner) {
        this.owner = owner;
    }

    public static com.parse.p create(GenrePresenter owner) {
        return new CarCheckFetchCallback(owner);
    }

    @Override
    public void a(co object, ParseException e) {
        owner.handleCarCheckFetched((MappingProject) object, e);
    }

    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleCarCheckFetched((MappingProject) result, (ParseException) error);
    }
}
