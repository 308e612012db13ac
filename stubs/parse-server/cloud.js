// Parse gives `key == value` on an array column the meaning "the array holds value"; the PostgreSQL
// adapter compares the whole array instead, so such constraints are rewritten to $all before a find.
const ARRAY_COLUMNS = { Synonym: ['synonym'] };

for (const [className, columns] of Object.entries(ARRAY_COLUMNS)) {
  Parse.Cloud.beforeFind(className, (req) => {
    const where = req.query._where;
    for (const column of columns) {
      const value = where[column];
      if (value !== undefined && (typeof value !== 'object' || value === null)) {
        where[column] = { $all: [value] };
      }
    }
  });
}
