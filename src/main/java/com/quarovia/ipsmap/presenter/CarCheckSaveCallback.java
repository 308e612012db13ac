package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.parse.ParseException;
import com.parse.co;

/**
 * Forwards the saved object to handleCarCheckSaved. Both overloads cast to MappingProject, so any
 * other type throws ClassCastException; a null object passes through.
 */
final class CarCheckSaveCallback implements com.parse.p {
        private final GenrePresenter owner;

    private CarCheckSaveCallback(GenrePresenter owner) {
        this.owner = owner;
    }

    public static com.parse.p create(GenrePresenter owner) {
        return new CarCheckSaveCallback(owner);
    }

    @Override
    public void a(co object, ParseException e) {
        owner.handleCarCheckSaved((MappingProject) object, e);
    }

    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleCarCheckSaved((MappingProject) result, (ParseException) error);
    }
}
